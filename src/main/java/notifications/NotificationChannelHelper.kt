package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.solnotor.mywellness.myflex.R

/** The one channel push notifications are posted on. */
object NotificationChannelHelper {
    private const val CHANNEL_ID = "push_notifications"

    /** Creates the channel (a no-op once it exists) and returns its id. */
    @JvmStatic
    fun getChannelId(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return CHANNEL_ID
    }
}
