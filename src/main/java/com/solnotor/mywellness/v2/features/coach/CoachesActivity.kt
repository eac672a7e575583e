/*
 * Shows a searchable list of coaches with their conversations. It loads the user profile, coaches
 * and conversations together each time the screen resumes or is pulled to refresh, builds the list
 * items on a background thread and hands them to the adapter on the main thread. Tapping a coach
 * opens the chat whose conversation matches that coach and the user id; if none exists yet, it
 * asks the view model to create one and then looks again. The action plan menu item shows a count
 * bubble from plans loaded in onCreate, held in pendingActionPlans until the menu exists. New
 * messages from the view model update the matching conversation in place and refresh its row.
 */
package com.solnotor.mywellness.v2.features.coach

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import coachlist.CoachListItem
import com.solnotor.mywellness.dialogs.MwLoadingDialogFullscreen
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.core.widget.MyWellnessTextView
import com.solnotor.mywellness.v2.data.user.local.model.UserActionPlan
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.features.coach.actionplan.ActionPlanActivity
import com.solnotor.mywellness.v2.features.coach.chat.CoachChatActivity
import conversations.CoachConversation
import databinding.ActivityCoachesBinding
import extensions.getDimensionPixelSize
import extensions.setVisible
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import livedata.LiveDataObserver
import loading.AppExecutors
import callback.LoadCallback
import menus.MenuItems
import model.Coach
import decoration.SpacingItemDecoration
import ui.SearchViewHelper
import theme.ThemeColors
import viewmodel.CoachViewModel
import java.util.Calendar

class CoachesActivity : BaseActivity() {
    companion object {
        /**
         * The flag is stored under the same key that onCreate reads back, where it only decides
         * whether a push-tap analytics event is logged. It defaults to false, so ordinary launches
         * log nothing.
         */
        fun createIntent(context: Context, fromPushNotification: Boolean = false): Intent =
            Intent(context, CoachesActivity::class.java)
                .putExtra("fromPushNotification", fromPushNotification)
    }

    private lateinit var binding: ActivityCoachesBinding

    /**
     * Rows can be narrowed by the search box through the filter predicate set in onCreate.
     */
    private val adapter = FastItemAdapter<CoachListItem>()
    private var coaches: MutableList<Coach> = ArrayList()
    /**
     * Read by openCoachChat and the new-message handler, appended to by startCoachConversation,
     * and refilled by loadCoaches. Every one of these writes runs on the main thread.
     */
    private val conversations: MutableList<CoachConversation> = ArrayList()

    private lateinit var coachViewModel: CoachViewModel

    /**
     * Stays null until the first successful load sets it. Until then, conversation matching
     * compares against "".
     */
    private var userId: String? = null
    /**
     * The action view of the action plan menu item, or null until onCreateOptionsMenu has run.
     */
    private var actionPlanView: View? = null
    /**
     * Holds at most one deferred redraw of the plan bubble. A later arrival replaces an earlier
     * one, so only the newest data is shown.
     */
    private var pendingActionPlans: (() -> Unit)? = null
    private var isLoading = false

    /**
     * Runs on every onResume and on pull-to-refresh. The flag drops calls that arrive while a load
     * is running; it is cleared when a load ends, so the next onResume or refresh
     * loads again.
     */
    private fun loadCoaches() {
        if (isLoading) return
        isLoading = true

        // Clearing here empties the list at once, so stale rows are not visible during the load.
        adapter.clear()

        LiveDataObserver.combine(
            coachViewModel.getUserProfile(this),
            coachViewModel.getCoaches(this, true),
            coachViewModel.getConversations(this, true)
        ).observe(this, object : LoadCallback<Triple<UserProfile, List<Coach>, List<CoachConversation>>> {
            // Resetting the flag on failure matters: without it, every later loadCoaches call
            // would return early and the list could never reload.
            override fun onError(data: Triple<UserProfile, List<Coach>, List<CoachConversation>>?, message: String) {
                toastFail()
                isLoading = false
                binding.swipeRefresh.isRefreshing = false
            }

            override fun onLoading() {
                binding.swipeRefresh.isRefreshing = true
            }

            override fun onSuccess(data: Triple<UserProfile, List<Coach>, List<CoachConversation>>) {
                AppExecutors.background().execute {
                    // createItems and the chat lookup both match conversations against the user
                    // profile id, with "" when it is null.
                    userId = data.first.id

                    // Both lists are replaced in place rather than reassigned, so the same
                    // instances keep being used by the chat lookup and the new-message handler,
                    // which read them on the main thread.
                    AppExecutors.mainThread().execute {
                        with(coaches) {
                            clear()
                            addAll(data.second)
                        }

                        with(conversations) {
                            clear()
                            addAll(data.third)
                        }
                    }

                    // Build the list items from coaches and conversations.
                    val adapterItems = CoachListItem.createItems(
                        data.second,
                        data.third,
                        userId ?: ""
                    )

                    // The flag is cleared only after the items are built, so a refresh during the
                    // background work is still dropped. The second clear leaves exactly this
                    // load's items in the adapter.
                    AppExecutors.mainThread().execute {
                        isLoading = false
                        adapter.clear()
                        adapter.add(adapterItems)
                        binding.swipeRefresh.isRefreshing = false
                    }
                }
            }
        })
    }

    private fun openCoachChat(coach: Coach): Boolean {
        // Returns false when no conversation matches, which lets startCoachConversation create
        // one. It returns true only after starting the chat screen. For example, with userId still
        // null, the match is made against "".
        val conversation = conversations.firstOrNull { it.matches(coach, userId ?: "") } ?: return false

        Analytics.getInstance()
            .logEvent("chatConversationDetail")
        startActivity(
            CoachChatActivity.newIntent(
                this,
                conversation.id,
                coach.id
            )
        )
        return true
    }

    /**
     * Tries the existing chat first. Only on a miss does it show the fullscreen loader and request
     * a new conversation, and the loader is dismissed on both outcomes.
     */
    private fun startCoachConversation(coach: Coach) {
        if (openCoachChat(coach)) {
            return
        }

        MwLoadingDialogFullscreen.show(this)
        coachViewModel.createConversation(this, coach).observe(
            this,
            object : LoadCallback<List<CoachConversation>> {
                override fun onError(data: List<CoachConversation>?, message: String) {
                    MwLoadingDialogFullscreen.dismiss(this@CoachesActivity)
                    Toast.makeText(this@CoachesActivity, R.string.common_generic_error, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(data: List<CoachConversation>) {
                    MwLoadingDialogFullscreen.dismiss(this@CoachesActivity)
                    // Appending the returned conversations lets the second openCoachChat call find
                    // the new one. If it still finds no match, the user gets the same generic
                    // error as on failure.
                    conversations.addAll(data)
                    if (!openCoachChat(coach)) {
                        Toast.makeText(this@CoachesActivity, R.string.common_generic_error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCoachesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbarLayout.toolbar, true, true, true)

        if (intent.getBooleanExtra("fromPushNotification", false)) {
            Analytics.getInstance().logEvent("tappedOnChatPushNotification")
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(getDimensionPixelSize(this, R.dimen.element_spacing_1dp), false, true))

        adapter.withOnClickListener { view, itemAdapter, item, position ->
            startCoachConversation(item.coach)
            // Returning true marks the click as handled.
            true
        }

        // An empty or null query keeps every row. Otherwise the match is a case-insensitive
        // substring of the coach name, so "ann" keeps "Joanna".
        adapter.itemFilter.withFilterPredicate { item, sequence ->
            if (sequence.isNullOrEmpty()) return@withFilterPredicate true
            item.coach.name.contains(sequence, true)
        }

        binding.swipeRefresh.setOnRefreshListener { loadCoaches() }

        // The view model is set before onResume calls loadCoaches, which reads it.
        coachViewModel = ViewModelProvider(this).get(CoachViewModel::class.java)
        coachViewModel.connect(this)

        // Update menu action plan.
        val now = Calendar.getInstance().time
        coachViewModel.getActionPlans(this, now, true)
            .observe(this, object : LoadCallback<List<UserActionPlan>> {
                override fun onSuccess(data: List<UserActionPlan>) {
                    // Plans that arrive before the menu exists are shown once it is created.
                    if (actionPlanView == null) {
                        // Stores a call back into this same onSuccess with the same data.
                        // onCreateOptionsMenu runs it once actionPlanView is set.
                        pendingActionPlans = { onSuccess(data) }
                        return
                    }
                    // Bubble.
                    actionPlanView?.run {
                        val activity = this@CoachesActivity

                        // Tints the icon and bubbles with the theme's main colour, and makes the
                        // whole action view open the action plan screen.
                        findViewById<ImageView>(R.id.imageIcon).setColorFilter(ThemeColors.getMainColor(activity))
                        findViewById<ImageView>(R.id.imageBubbleBig).setImageResource(R.drawable.notification_bubble_main)
                        findViewById<ImageView>(R.id.imageBubbleSmall).setImageResource(R.drawable.notification_bubble_extended_main)
                        findViewById<MyWellnessTextView>(R.id.textBubbleValue).setTextColor(ContextCompat.getColor(activity, R.color.main_colour))

                        setOnClickListener {
                            startActivity(ActionPlanActivity.createIntent(activity))
                        }
                    }

                    actionPlanView?.run {
                        // Counts plans with no completions. For example, completed counts 0, 2 and
                        // 0 give 2: the text shows "2" with the small bubble. A count of 12 shows
                        // the big bubble instead, and 0 hides the text and both bubbles.
                        val notCompletedActionPlans = data.count { it.completedCount <= 0 }
                        setVisible(findViewById(R.id.textBubbleValue), notCompletedActionPlans > 0)
                        findViewById<MyWellnessTextView>(R.id.textBubbleValue).text = notCompletedActionPlans.toString()
                        setVisible(findViewById(R.id.imageBubbleSmall), notCompletedActionPlans in 1..9)
                        setVisible(findViewById(R.id.imageBubbleBig), notCompletedActionPlans >= 10)
                    }
                }
            })


        coachViewModel.userTypingChanges.observe(this, {
            Log.d("CoachesActivity", "userTypingChanges, $it")
        })

        coachViewModel.newMessages.observe(this, {
            Log.d("CoachesActivity", "newMessage, $it")

            // A null emission is ignored.
            it ?: return@observe

            // Update the conversation's last message and unread count.
            val conversation = conversations.firstOrNull { conv -> conv.id == it.conversationId } ?: return@observe
            conversation.lastMessage = it
            conversation.unreadCount = conversation.unreadCount + 1

            // Refresh the matching list item.
            val item = adapter.adapterItems.firstOrNull { item -> item.conversation?.id == conversation.id } ?: return@observe
            // The row is found by conversation id, and only that position is rebound, so the rest
            // of the list and the current filter are left as they are.
            adapter.notifyAdapterItemChanged(adapter.getPosition(item))
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_coaches, menu)

        // Manage search action.
        menu.findItem(R.id.search)?.let { item ->
            MenuItems.tint(item, ThemeColors.getMainColor(this))

            (item.actionView as SearchView).run {
                SearchViewHelper.style(this)
                // The list is filtered on every text change rather than on submit. Returning false
                // leaves the SearchView's default handling in place.
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        adapter.filter(newText)
                        return false
                    }
                })
            }
        }

        // Manage action plan action.
        menu.findItem(R.id.menuitem_action_plan)?.let {
            // The view must be assigned before the pending call runs, because onSuccess parks
            // itself again whenever actionPlanView is null.
            actionPlanView = it.actionView
            pendingActionPlans?.invoke()
            pendingActionPlans = null
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logs the tap and opens the action plan screen, returning true so the event is not passed
        // on.
        if (item.itemId == R.id.menuitem_action_plan) {
            Analytics.getInstance().logEvent("tappedOnActionPlan")
            startActivity(ActionPlanActivity.createIntent(this))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one after onCreate, which is when the view
        // model is first read. The isLoading flag drops overlapping calls.
        loadCoaches()
    }
}
