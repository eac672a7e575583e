/*
 * Turns an incoming push payload into a system notification by routing it to a per-category
 * handler. handleNotification reads the "MacroTopic" and "Topic" fields, finds the MacroTopic
 * entry whose id equals the macro-topic exactly, and passes the remaining data to that entry's
 * TopicManager. Each TopicManager subclass decides whether to build a notification, using
 * createBuilder for the shared channel, color and icon, and showNotification to post it. The
 * Boolean result travels back unchanged, so the caller learns whether a handler reported creating
 * a notification.
 */
package com.solnotor.mywellness.v2.features.notifications.background

import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.solnotor.mywellness.myflex.R

import notifications.AppointmentTopicManager
import notifications.BiometricsManager
import notifications.ChallengesTopicManager
import notifications.ClassesTopicManager
import notifications.CoachesTopicManager
import notifications.MarketingTopicManager
import notifications.NotificationChannelHelper
import notifications.PayTopicManager
import notifications.PersonalRecordTopicManager
import notifications.SystemTopicManager

import extensions.Logger

import org.json.JSONException
import org.json.JSONObject

/**
 * Takes a push and turns it into a notification.
 */
object NotificationTopicFactory {
    /**
     * The macro-topics that can be received through push notifications
     */
    enum class MacroTopic(val id: String, val manager: TopicManager?) {
        /**
         * Each manager is created once, when the enum class is first initialized, and the same
         * instance then serves every push of that macro-topic; a null manager makes
         * handleNotification return false.
         */
        MACRO_TOPIC_SYSTEM("System", SystemTopicManager()),
        MACRO_TOPIC_CLASSES("Classes", ClassesTopicManager()),
        MACRO_TOPIC_RECORD("PersonalRecord", PersonalRecordTopicManager()),
        MACRO_TOPIC_APPOINTMENTS("Appointment", AppointmentTopicManager()),
        MACRO_TOPIC_CHALLENGES("Challenges", ChallengesTopicManager()),
        MACRO_TOPIC_COACHES("Coaches", CoachesTopicManager()),
        MACRO_TOPIC_PAY("Pay", PayTopicManager()),
        MACRO_TOPIC_BIOMETRICS("Biometrics", BiometricsManager()),
        MACRO_TOPIC_MARKETING("Content", MarketingTopicManager()),
    }

    /**
     * The notification will occur if the topic is valid
     *
     * @return true, if a notification has occurred, false otherwise
     */
    @Throws(JSONException::class)
    fun handleNotification(
        context: Context,
        message: String,
        notification: JSONObject,
        isAppInFocus: Boolean,
        title: String?
    ): Boolean {

        // Checks if it is a valid topic
        val macroTopicId = notification.optString("MacroTopic", "")
        // Missing keys become empty strings; an empty macro-topic id matches no entry, so the push
        // is ignored and false is returned.
        val topicId = notification.optString("Topic", "")
        Logger.log(
            this, "Push notification received!\n" +
                "macroTopic: $macroTopicId\n" +
                "topic: $topicId\n" +
                "message: $message\n" +
                "isAppInFocus: $isAppInFocus\n" +
                "additionalData: $notification"
        )

        var hasCreatedNotification = false

        // The match is an exact, case-sensitive comparison against each id in declaration order,
        // so "Pay" selects MACRO_TOPIC_PAY while "pay" selects nothing.
        val macroTopic = MacroTopic.values().firstOrNull { macroTopicId == it.id }

        // A JSONException raised by the manager is not caught here and reaches the caller, as the
        // @Throws annotation declares.
        if (macroTopic != null) {
            // Notifies the manager of the macro topic
            hasCreatedNotification = macroTopic.manager?.handleTopic(
                context,
                topicId,
                notification,
                isAppInFocus,
                message,
                title
            ) ?: false
        }

        return hasCreatedNotification
    }

    /**
     * Define all the abstract functions that must be implemented by a topicManager
     */
    abstract class TopicManager {
        /**
         * @return true if notification was created
         */
        @Throws(JSONException::class)
        abstract fun handleTopic(
            context: Context,
            topic: String,
            additionalData: JSONObject,
            isAppInFocus: Boolean,
            message: String?,
            title: String?
        ): Boolean

        /**
         * Builds and shows the notification
         */
        protected fun showNotification(
            context: Context,
            builder: NotificationCompat.Builder,
            hashCode: Int,
            isAppInFocus: Boolean
        ) {
            // When the app is in focus the built notification is dropped; hashCode serves as the
            // notification id, so posting again with the same value replaces the earlier
            // notification instead of adding another.
            if (!isAppInFocus) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
                    hashCode,
                    builder.build()
                )
            }
        }

        /**
         * Creates the builder object
         */
        protected fun createBuilder(context: Context): NotificationCompat.Builder {
            // Supplies only the channel, accent color and small icon; subclasses add the title and
            // text before passing the builder to showNotification.
            return NotificationCompat.Builder(context, NotificationChannelHelper.getChannelId(context)).apply {
                setColor(
                    ContextCompat.getColor(context, R.color.color_facility_primary)
                )
                setSmallIcon(R.drawable.poseidone_notification_icon)
            }
        }
    }
}
