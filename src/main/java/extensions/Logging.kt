/*
 * Debug logging helpers; Logger.log makes its tag argument the receiver that supplies the log tag.
 */
package extensions

import android.util.Log
import com.solnotor.mywellness.v2.utils.extension.tag

fun Any.logd(message: String) { Log.d(tag, message) }
fun Any.logDebug(message: String) = logd(message)

object Logger {
    @JvmStatic fun log(tag: Any, message: String) = tag.logd(message)
}
