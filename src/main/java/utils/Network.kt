/*
 * True only when an active network exists and is connected; no active network gives false.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
fun isOnline(context: Context) =
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
