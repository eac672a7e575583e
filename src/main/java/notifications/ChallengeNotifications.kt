/*
 * Keeps a group summary in step with the challenge notifications currently showing. The children
 * are read back from the system's active list, so remove, clear and refresh act on what is showing
 * now. ChallengesTopicManager calls refresh after each challenge push.
 */
package notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/** Challenge notifications are posted with the challenge id's hash as id, in group [GROUP]. */
object ChallengeNotifications {
    const val GROUP = "challenges"
    /**
     * Derived from the group name's hash, and excluded whenever children are listed.
     */
    private val SUMMARY_ID = GROUP.hashCode()

    private fun manager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun children(context: Context) =
        manager(context).activeNotifications.filter { it.notification.group == GROUP && it.id != SUMMARY_ID }

    @JvmStatic fun remove(context: Context, challengeId: String) = manager(context).cancel(challengeId.hashCode())

    @JvmStatic fun clear(context: Context) {
        // activeNotifications needs API 23, so below it nothing is cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // Cancels by tag and id, so children posted with a tag are matched too.
        children(context).forEach { manager(context).cancel(it.tag, it.id) }
        manager(context).cancel(SUMMARY_ID)
    }

    /** Posts the group summary while challenge notifications remain, else removes it. */
    @JvmStatic fun refresh(context: Context) {
        // Notification.Builder with a channel id needs API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // The summary borrows the first child's channel and small icon. When no children remain,
        // the summary is cancelled instead.
        val first = children(context).firstOrNull()?.notification ?: return manager(context).cancel(SUMMARY_ID)
        manager(context).notify(
            SUMMARY_ID,
            Notification.Builder(context, first.channelId).setSmallIcon(first.smallIcon).setGroup(GROUP)
                .setGroupSummary(true).setAutoCancel(true).build()
        )
    }
}
