/*
 * One shared Gson that reads and writes dates as an ISO date-time with an offset.
 */
package network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object Json {
    @JvmField val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create()
}
