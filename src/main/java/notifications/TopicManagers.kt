/*
 * The managers NotificationTopicFactory hands each macro-topic to. Each posts the push's title (the app's
 * name when absent) and message; a tap opens the screen the macro-topic is about, or the launcher where the
 * app has no such screen. Screens are named by class name, as an intent from outside the app would.
 */
package notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.solnotor.mywellness.v2.features.notifications.background.NotificationTopicFactory
import org.json.JSONObject
import store.PrizeStore

open class ScreenTopicManager(private val screen: String? = null) : NotificationTopicFactory.TopicManager() {

    /** What a tap on the notification starts. */
    open fun intent(context: Context, data: JSONObject): Intent? =
        if (screen == null) context.packageManager.getLaunchIntentForPackage(context.packageName)
        else Intent().setClassName(context, screen)

    /** A later push with the same id replaces the notification. */
    open fun notificationId(topic: String, data: JSONObject) = (topic + data).hashCode()

    open val group: String? = null

    override fun handleTopic(
        context: Context, topic: String, additionalData: JSONObject, isAppInFocus: Boolean, message: String?, title: String?
    ): Boolean {
        val id = notificationId(topic, additionalData)
        val builder = createBuilder(context)
            .setContentTitle(title ?: context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setGroup(group)
            .setAutoCancel(true)
        intent(context, additionalData)?.let {
            builder.setContentIntent(
                PendingIntent.getActivity(
                    context, id, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        showNotification(context, builder, id, isAppInFocus)
        return !isAppInFocus
    }
}

class SystemTopicManager : ScreenTopicManager()

class AppointmentTopicManager : ScreenTopicManager()

class MarketingTopicManager : ScreenTopicManager()

class ClassesTopicManager : ScreenTopicManager("com.solnotor.mywellness.v2.features.classes.timetable.CalendarEventsActivity")

class PayTopicManager : ScreenTopicManager("com.solnotor.mywellness.v2.features.payments.user.UserSubscriptionListActivity")

class CoachesTopicManager : ScreenTopicManager("com.solnotor.mywellness.v2.features.coach.CoachesActivity") {
    override fun intent(context: Context, data: JSONObject) = super.intent(context, data)?.putExtra("fromPushNotification", true)
}

/** Opens the records of the push's "RecordKind", else the launcher. */
class PersonalRecordTopicManager : ScreenTopicManager("com.solnotor.mywellness.user.personalrecords.PersonalRecordsByKindActivity") {
    override fun intent(context: Context, data: JSONObject): Intent? {
        val kind = data.optString("RecordKind")
        if (kind.isEmpty()) return context.packageManager.getLaunchIntentForPackage(context.packageName)
        return super.intent(context, data)?.putExtra("args_personal_record_kind", kind)
    }
}

/**
 * Opens the detail of the push's "ChallengeId" (joined if "IsJoined", closed if "IsClosed"), posted with the id and group
 * ChallengeNotifications removes. Topic "Prize" marks the challenge's prize as pending, so the detail offers
 * the claim.
 */
class ChallengesTopicManager : ScreenTopicManager("com.solnotor.mywellness.challengenew.ChallengeBaseDetailActivity") {
    override val group: String = ChallengeNotifications.GROUP

    override fun notificationId(topic: String, data: JSONObject) = data.optString("ChallengeId").hashCode()

    override fun intent(context: Context, data: JSONObject): Intent? {
        val id = data.optString("ChallengeId")
        if (id.isEmpty()) return context.packageManager.getLaunchIntentForPackage(context.packageName)
        return super.intent(context, data)?.putExtra("args_challenge_id", id)?.putExtra("args_is_joined", data.optBoolean("IsJoined"))
            ?.putExtra("args_is_closed", data.optBoolean("IsClosed"))
    }

    override fun handleTopic(
        context: Context, topic: String, additionalData: JSONObject, isAppInFocus: Boolean, message: String?, title: String?
    ): Boolean {
        val id = additionalData.optString("ChallengeId")
        if (topic == "Prize" && id.isNotEmpty()) PrizeStore.getInstance(context).addPending(id)
        return super.handleTopic(context, topic, additionalData, isAppInFocus, message, title)
            .also { ChallengeNotifications.refresh(context) }
    }
}
