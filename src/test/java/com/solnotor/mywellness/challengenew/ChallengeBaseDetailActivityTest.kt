/*
 * Robolectric tests of the challenge detail screen and the standings screens it opens, run against
 * a ScreenBackend that serves DATA. Each test launches the activity either through createIntent or
 * from a push notification's tap intent, then waits with waitUntil until the data has loaded.
 * Views are read by id or found by their text. The helpers flatten a view tree into newline-joined
 * text, find a TextView by exact text, and check that the fullscreen loading dialog fragment is
 * gone.
 */
package com.solnotor.mywellness.challengenew

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.notifications.background.PushReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import preferences.AppPreferences
import standin.ScreenBackend
import standin.ScreenBackend.Companion.waitUntil

@RunWith(RobolectricTestRunner::class)
class ChallengeBaseDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = ScreenBackend(DATA)

    @Before
    fun start() {
        // f1 matches the profile's facilityId and is the facility whose features include
        // join_challenge.
        AppPreferences.setSelectedFacility(app, "f1", null, false)
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("mywellness.api.baseUrl")
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    private fun open(id: String, joined: Boolean, closed: Boolean = false) =
        launch(ChallengeBaseDetailActivity::class.java, ChallengeBaseDetailActivity.createIntent(app, id, joined, closed))

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Hands a push to the app; returns what a tap on its notification starts. */
    private fun push(message: String, data: String): Intent {
        // The broadcast is limited to the app's own package. Idling the main looper lets the
        // receiver run and post its notification.
        app.sendBroadcast(Intent(PushReceiver.ACTION).setPackage(app.packageName).putExtra("message", message)
            .putExtra("data", data))
        shadowOf(Looper.getMainLooper()).idle()
        // single fails the test unless exactly one notification shows this text. The returned
        // intent is the one saved in that notification's content PendingIntent.
        return shadowOf(notifications().single { it.extras.getString("android.text") == message }.contentIntent).savedIntent
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null.
     */
    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun ChallengeBaseDetailActivity.view(id: Int) = findViewById<View>(id)

    private fun ChallengeBaseDetailActivity.text(id: Int) = (view(id) as TextView).text.toString()

    /**
     * A view that is not a TextView still adds an empty line. A contains check on two lines
     * therefore holds only when no such view sits between them.
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /**
     * Loading counts as finished once no fragment with the tag MwLoadingDialogFullscreen remains.
     */
    private fun ChallengeBaseDetailActivity.loadingGone() =
        supportFragmentManager.findFragmentByTag("MwLoadingDialogFullscreen") == null

    @Test
    fun pushForChallengeNotJoinedShowsJoinAndParticipantsThenJoins() {
        // run is the individual challenge Spring Run. Its two participants do not include u1.
        val tap = push("Run!", """{"MacroTopic":"Challenges","ChallengeId":"run"}""")
        val activity = launch(ChallengeBaseDetailActivity::class.java, tap)
        waitUntil { texts(activity.view(R.id.participantsView)).contains("2 participants") }
        assertEquals("Spring Run", activity.text(R.id.challengeName))
        assertEquals(View.VISIBLE, activity.view(R.id.joinButton).visibility)
        assertEquals("Join the challenge", activity.text(R.id.joinButton))
        // DATA defines four prizes, yet the container holds three children.
        assertEquals(3, (activity.view(R.id.prizesContainer) as ViewGroup).childCount)
        assertEquals(View.VISIBLE, activity.view(R.id.prizesButton).visibility)
        waitUntil { activity.loadingGone() }

        activity.view(R.id.joinButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "You joined Spring Run" }
        // After the join, the screen starts HomeActivity with the area extra set to FacilityArea.
        val home = shadowOf(activity).nextStartedActivity
        assertTrue(home.component!!.className.endsWith("HomeActivity"))
        assertEquals("FacilityArea", home.getStringExtra("area"))

        val joined = open("run", true)
        // Joined and in progress: the stats appear and joinContainer is hidden.
        waitUntil { joined.view(R.id.statsLayout).visibility == View.VISIBLE }
        assertEquals("3", joined.text(R.id.scoreText))
        assertEquals("0", joined.text(R.id.firstScoreText))
        assertEquals("km", joined.text(R.id.secondScoreText))
        assertEquals(View.GONE, joined.view(R.id.joinContainer).visibility)
        waitUntil { joined.loadingGone() }
    }

    @Test
    fun teamChallengeShowsTeamStandingsThenJoinsTheChosenTeam() {
        val activity = open("relay", false)
        waitUntil { activity.view(R.id.teamStandingsTop).visibility == View.VISIBLE }
        // Alpha, with score 5, is listed directly above Bravo, with score 3.
        assertTrue(texts(activity.view(R.id.teamStandingsTop)).contains("1. Alpha\n2. Bravo"))
        assertEquals("Choose your team", activity.text(R.id.joinButton))
        waitUntil { activity.loadingGone() }

        activity.view(R.id.joinButton).performClick()
        // The join button opens the team choice screen. Tapping Bravo's row, the parent of its
        // label, joins that team and closes the screen.
        val choice = launch(ChallengeStandingsTeamActivity::class.java, shadowOf(activity).nextStartedActivity)
        (find(choice.window.decorView, "Bravo")!!.parent as View).performClick()
        waitUntil { choice.isFinishing }
        assertEquals("You joined Relay", ShadowToast.getTextOfLatestToast())
        val joined = open("relay", true)
        waitUntil { joined.view(R.id.teamStandingsBottom).visibility == View.VISIBLE }
        // On the joined screen, the row of the chosen team is bold.
        assertEquals(Typeface.BOLD, find(joined.view(R.id.teamStandingsBottom), "2. Bravo")!!.typeface.style)
    }

    @Test
    fun standingsListEveryParticipantByRankWithTheUsersRowInBold() {
        // swim starts in 2098, and DATA lists its participants out of score order.
        val activity = open("swim", true)
        waitUntil { texts(activity.view(R.id.participantsView)).contains("3 participants") }
        activity.view(R.id.participantsView).performClick()
        val standings =
            launch(ChallengeStandingsIndividualActivity::class.java, shadowOf(activity).nextStartedActivity).window.decorView
        waitUntil { find(standings, "3. Carl Bo") != null }
        // Rows are sorted by score, highest first (12, 7, 5). Each name line is followed by the
        // score and its unit.
        assertTrue(texts(standings).contains("1. Anna Neri\n12 km\n2. Ugo Rossi\n7 km\n3. Carl Bo\n5 km"))
        // u1 is Ugo Rossi, so his row is the bold one. Anna's typeface may be null, hence the safe
        // call.
        assertEquals(Typeface.BOLD, find(standings, "2. Ugo Rossi")!!.typeface.style)
        assertFalse(find(standings, "1. Anna Neri")!!.typeface?.style == Typeface.BOLD)
    }

    @Test
    fun prizePushThenClosedChallengeShowsMyPrizeAndClaim() {
        // The prize push arrives before any screen for the same challenge is open.
        push("You won", """{"MacroTopic":"Challenges","Topic":"Prize","ChallengeId":"past"}""")

        val activity = open("past", true, true)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The prize dialog shows the prize's description.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Gold medal"))
        // Once the closed challenge is opened, no notification is left.
        assertTrue(notifications().isEmpty())
        assertEquals("My prize", activity.text(R.id.prizesTitle))
        assertEquals(1, (activity.view(R.id.prizesContainer) as ViewGroup).childCount)
        // Only u1's own prize is listed: Medal, for first place, with score 30 against 10.
        assertTrue(texts(activity.view(R.id.prizesContainer)).contains("Medal\n1° place"))
        assertEquals("Ended", activity.text(R.id.positionText))
    }

    @Test
    fun unknownChallengeShowsErrorAndEndsLoading() {
        val activity = open("nope", false)
        waitUntil { ShadowToast.getTextOfLatestToast() != null && activity.loadingGone() }
        // An id missing from DATA ends in the generic error toast, with the loading dialog
        // dismissed.
        assertEquals(app.getString(R.string.common_generic_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun joinedChallengeInProgressWithAScoreWithoutUnitShowsTheNumberAlone() {
        val activity = open("steps", true)
        waitUntil { activity.view(R.id.statsLayout).visibility == View.VISIBLE && activity.loadingGone() }
        // steps has no unit and no end date, so u1's score 40 stands alone and the second text is
        // empty.
        assertEquals("40", activity.text(R.id.firstScoreText))
        assertEquals("", activity.text(R.id.secondScoreText))
    }

    @Test
    fun trendMapsToPositionIcon() {
        val activity = ChallengeBaseDetailActivity()
        // Trend 0 maps to 3, trend 2 to 1 and trend -1 to 2. The activity is constructed directly,
        // not launched.
        assertEquals(3, activity.getPositionIconState(0))
        assertEquals(1, activity.getPositionIconState(2))
        assertEquals(2, activity.getPositionIconState(-1))
    }

    private companion object {
        /**
         * Start, end and unit fields shared by run, relay and past, with the end date in 2099.
         */
        val DATES = """"startDate":"2020-01-01T00:00:00+00:00","endDate":"2099-01-01T00:00:00+00:00","unit":"km""""
        /**
         * One user, u1, in facility f1, and five challenges. u1 takes part only in past, steps and
         * swim.
         */
        val DATA = """{"profile":{"id":"u1","privacy":"PRIVATE","facilityId":"f1"},"facilities":[{"id":"f1"}],
            "features":{"f1":["join_challenge"]},"challenges":[
            {"id":"run","name":"Spring Run","participantsType":"Individual",$DATES,"hasPrizes":true,
             "prizes":[{"position":1,"name":"Bike"},{"position":2,"name":"Shoes"},{"position":3,"name":"Cap"},{"position":4,"name":"Socks"}],
             "participants":[{"userId":"u2","score":10},{"userId":"u3","score":5}]},
            {"id":"relay","name":"Relay","participantsType":"Team",$DATES,"teams":[{"id":"a","name":"Alpha"},{"id":"b","name":"Bravo"}],
             "participants":[{"userId":"u2","teamId":"a","score":5},{"userId":"u3","teamId":"b","score":3}]},
            {"id":"past","name":"Winter Walk","participantsType":"Individual",$DATES,"hasPrizes":true,
             "prizes":[{"position":1,"name":"Medal","description":"Gold medal"}],
             "participants":[{"userId":"u1","score":30},{"userId":"u2","score":10}]},
            {"id":"steps","name":"Steps","participantsType":"Individual","startDate":"2020-01-01T00:00:00+00:00",
             "participants":[{"userId":"u1","score":40}]},
            {"id":"swim","name":"Summer Swim","participantsType":"Individual","startDate":"2098-01-01T00:00:00+00:00","unit":"km",
             "participants":[{"userId":"u3","firstName":"Carl","lastName":"Bo","score":5},
             {"userId":"u1","firstName":"Ugo","lastName":"Rossi","score":7},
             {"userId":"u2","firstName":"Anna","lastName":"Neri","score":12}]}]}"""
    }
}
