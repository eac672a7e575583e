/*
 * Shows one coach conversation as a scrolling chat. Once the user profile, the conversation and
 * the coach list have all loaded, it joins the conversation and loads a first page of history.
 * Only after that page arrives does it observe live connection, typing and new-message updates.
 * Message rows live in itemAdapter with the oldest at index 0, and older pages are inserted at the
 * front as the user scrolls up. headerAdapter holds only the loading or no-more-messages row.
 * unreadCount and unreadItem together drive the unread marker, the badge on the scroll button and
 * the mark-as-read calls.
 */
package com.solnotor.mywellness.v2.features.coach.chat

import com.mikepenz.fastadapter.adapters.ItemAdapter
import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.view.doOnNextLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import events.EventBus
import chatitems.ChatAdapterHelper
import chatitems.ChatHeaderItem
import chatitems.ChatItem
import chatitems.ConnectedDateItem
import chatitems.ConnectedMessageItem
import chatitems.DateItem
import chatitems.JoinLeaveItem
import chatitems.MessageItem
import chatitems.NoMoreMessagesItem
import chatitems.UnreadItem
import chatscroll.ChatScrollHelper
import coachdetails.CoachDetails
import model.Coach
import coachmapping.toMember
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.features.coach.detail.CoachActivity
import com.solnotor.mywellness.v2.features.shared.flashbar.Flashbar
import com.solnotor.mywellness.v2.utils.extension.tag
import connectivity.ConnectionLiveData
import conversations.CoachConversation
import conversations.ConversationMember
import conversations.MessagesPage
import databinding.ActivityCoachChatBinding
import endless.EndlessScrollListener
import extensions.hide
import extensions.logd
import extensions.rotate
import extensions.setVisible
import extensions.show
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import utils.load
import imageoptions.PickerOptions
import imagepicker.ImagePicker
import imagepicker.ImagePickerCallback
import livedata.LiveDataObserver
import callback.LoadCallback
import loading.AppExecutors
import processing.MessageProcessor
import ui.fastAdapterOf
import ui.lastGlobalPosition
import ui.isAtBottom
import ui.lastIndex
import ui.positionOf
import utils.primaryTextColor
import ui.scrollToBottom
import ui.scrollToBottomSmoothly
import ui.setScrollHelper
import viewmodel.CoachViewModel

class CoachChatActivity : BaseActivity() {

    /**
     * Set before a page request starts and cleared by its callbacks, so the endless-scroll
     * listener cannot start a second request while one is pending.
     */
    private var isLoadingMore = false
    /**
     * Counts messages from others not yet marked read. It starts from the conversation's own count
     * and grows in handleNewMessages. markMessagesAsRead and removeUnreadItem reset it to 0.
     */
    private var unreadCount: Int = 0
    /**
     * Becomes false once a page comes back with fewer than 50 messages, or when there is nothing
     * to page back from. After that, loadMoreMessages stops requesting.
     */
    private var hasMoreMessages: Boolean = true
    private var isConnected: Boolean = false
    /**
     * Stays null until the user profile arrives. Callers that use it with ?. fall back to starting
     * a new message-and-date group.
     */
    private var processor: MessageProcessor? = null
    private lateinit var coachViewModel: CoachViewModel
    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    private lateinit var itemAdapter: ItemAdapter<ChatItem>
    private lateinit var headerAdapter: ItemAdapter<IItem<*, *>>
    private lateinit var binding: ActivityCoachChatBinding
    private lateinit var imagePicker: ImagePicker

    private var currentUserId: String? = null
    /**
     * The row that marks where unread messages begin. It is null when no marker is shown.
     */
    private var unreadItem: UnreadItem? = null
    private var conversation: CoachConversation? = null
    private var coach: CoachDetails? = null


    /**
     * Does nothing until loadCoach has stored coach details, so taps on the header before then are
     * ignored.
     */
    private val coachClickListener = View.OnClickListener {
        coach?.let {
            Analytics.get().log("tappedOnCoachDetails")
            startActivity(CoachActivity.newIntent(this, it.id))
        }
    }


    /**
     * Opening and closing must change the same views, the rotation of the add button, the overlay
     * and the three menu rows, so that the two states always mirror each other.
     */
    private fun openAttachmentMenu() {
        with(binding) {
            chatButtonAdd.rotate(90f)
            chatLayoutBottomOverlay.show()
            attachmentMenu.layoutCamera.show()
            attachmentMenu.layoutGallery.show()
            attachmentMenu.separatorGallery.show()
        }
    }

    private fun closeAttachmentMenu() {
        with(binding) {
            chatButtonAdd.rotate(0f)
            chatLayoutBottomOverlay.hide()
            attachmentMenu.layoutCamera.hide()
            attachmentMenu.layoutGallery.hide()
            attachmentMenu.separatorGallery.hide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.ic_chat_background)
        binding = ActivityCoachChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.coachHeader.toolbar, true, true, true)

        supportActionBar?.title = ""

        // A missing extra becomes an empty string, so the blank check below covers absent and
        // empty ids alike.
        val conversationId = intent.getStringExtra(KEY_CONVERSATION_ID).orEmpty()
        val coachUserId = intent.getStringExtra(KEY_COACH_USER_ID).orEmpty()

        // Returning here leaves the adapters, listeners and coachViewModel unset, so nothing else
        // in this screen runs.
        if (conversationId.isBlank()) {
            showErrorState()
            return
        }

        binding.coachHeader.coachNameLayout.setOnClickListener(coachClickListener)
        binding.coachHeader.imageProfile.setOnClickListener(coachClickListener)

        // Sends startTyping once per burst of edits. Each edit pushes the stopTyping call 2
        // seconds further out. For example, keystrokes at 0 s and 1.5 s produce a single
        // startTyping, followed by stopTyping at 3.5 s.
        binding.chatInput.addTextChangedListener(object : TextWatcher {
            private val handler = Handler()
            private var typingSent = false
            private val stopTyping = Runnable {
                coachViewModel.stopTyping(conversation!!.id)
                typingSent = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                conversation?.let { conversation ->
                    if (!typingSent) {
                        coachViewModel.startTyping(conversation.id)
                        typingSent = true
                    }

                    // typing stops being reported 2 seconds after the last change
                    handler.removeCallbacks(stopTyping)
                    handler.postDelayed(stopTyping, 2000L)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Keeps the send button from reacting while the input holds only whitespace. The
                // click handler also checks this.
                binding.chatButtonSend.isClickable = !s.isNullOrBlank()
            }
        })

        val chatAdapterHelper = ChatAdapterHelper()
        itemAdapter = ItemAdapter.items()
        headerAdapter = ItemAdapter.items()


        // headerAdapter is passed first and itemAdapter second. As a result, the loading or
        // no-more-messages row is kept apart from the message rows that the index-based code below
        // works on.
        fastAdapter = fastAdapterOf(headerAdapter, itemAdapter)


        binding.chatRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.chatRecyclerView.adapter = chatAdapterHelper.wrap(fastAdapter)

        binding.chatRecyclerView.setScrollHelper(ChatScrollHelper(chatAdapterHelper))
        binding.chatRecyclerView.addOnScrollListener(object : EndlessScrollListener(fastAdapter) {
            override fun onLoadMore(page: Int) {
                // Defers the load to a later pass of the main thread's message queue rather than
                // changing the adapters inside the scroll callback.
                Handler().post { loadMoreMessages() }
            }

            override fun resetState() = Unit

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                updateScrollButton()
            }
        })

        setupImagePicker(this)
        setupClickListeners()
        binding.scrollToBottomButton.setOnClickListener {
            binding.chatRecyclerView.scrollToBottomSmoothly()
        }

        showConnectionFlashbar()

        // Obtained after the listeners above are attached. It is still only reached from
        // callbacks, all of which fire after this assignment.
        coachViewModel = ViewModelProvider(this)[CoachViewModel::class.java]

        // onSuccess runs only with all three values at once, so the processor, the conversation
        // and the coach lookup always see a consistent profile.
        LiveDataObserver.combine(
            coachViewModel.observeUserProfile(this),
            coachViewModel.observeConversation(this, conversationId),
            coachViewModel.observeCoaches(this),
        ).observe(
            this,
            object : LoadCallback<Triple<UserProfile, CoachConversation, List<Coach>>> {
                override fun onLoading() {
                    supportActionBar?.title = getString(R.string.common_connecting)
                }

                override fun onSuccess(data: Triple<UserProfile, CoachConversation, List<Coach>>) {
                    Log.d(this@CoachChatActivity.tag, "data, $data")
                    currentUserId = data.first.id
                    // The processor needs the current user's id, so it can only exist from this
                    // point. Every list-building call runs after this.
                    processor = MessageProcessor(currentUserId!!, 5)
                    setConversation(data.second)
                    resolveConversation(data.second, coachUserId, data.third)
                }

                override fun onError(
                    data: Triple<UserProfile, CoachConversation, List<Coach>>?,
                    message: String,
                ) {
                    showErrorState()
                }
            },
        )
    }

    private fun updateScrollButton() {
        // A list with no rows laid out yet (the first page being added) is not at the bottom, so
        // the unread count is kept for scrollToUnread.
        val isAtBottom = binding.chatRecyclerView.run { childCount > 0 && isAtBottom() }

        // Off the bottom, the button shows, with a badge only when something is unread. At the
        // bottom, the button hides and any unread messages count as seen.
        val isVisibleButton = when {
            !isAtBottom -> {
                if (unreadCount > 0) {
                    binding.unreadBadge.visibility = View.VISIBLE
                    binding.unreadBadge.text = "$unreadCount"
                } else {
                    binding.unreadBadge.visibility = View.GONE
                }
                true
            }
            else -> {
                if (unreadCount > 0) {
                    markMessagesAsRead()
                }
                false
            }
        }

        binding.scrollToBottomButton.visibility = if (isVisibleButton) View.VISIBLE else View.GONE
    }

    /**
     * Keeps the marker's displayed count in line with unreadCount. It does nothing while no marker
     * is shown.
     */
    private fun refreshUnreadItem() {
        if (unreadItem != null) {
            unreadItem!!.setCount(unreadCount)
            fastAdapter.notifyItemChanged(itemAdapter.positionOf(unreadItem!!))
        }
    }

    /**
     * Handles messages from other people. The marker and button are updated first, so a new unread
     * message is reflected before its row is added. The processor then decides whether the message
     * joins the last group or starts a new group with its own date row.
     */
    private fun addMessageItem(message: Message) {
        refreshUnreadItem()
        updateScrollButton()
        val appendable = processor?.canAppendTo(itemAdapter.adapterItems, message) ?: false
        if (appendable) {
            updateLastMessage(MessageItem(message))
        } else {
            addMessageAndDate(MessageItem(message), DateItem(message))
        }
    }

    /**
     * The marker is added at the current end of the list. handleInitialMessages calls this just
     * before adding the first unread message, so the marker sits directly above it.
     */
    private fun setUnreadItem(unread: Message) {
        unreadItem = UnreadItem(unread, unreadCount)
        itemAdapter.add(unreadItem!!)
    }

    /**
     * Handles the current user's own messages.
     */
    private fun addConnectedMessage(message: Message) {

        // Own messages with text are skipped when an item already shows the same message (by id),
        // so a message delivered twice is not added a second time; image-only messages are not checked.
        if (message.text.isNotBlank()) {
            val existing = itemAdapter.adapterItems.firstOrNull {
                it.message.id == message.id
            }
            if (existing != null) {
                return
            }
        }

        // An own message means the user has caught up, so the unread marker is removed and
        // unreadCount is reset without a mark-read call. In handleInitialMessages, an own message
        // listed after the marker removes it this way.
        removeUnreadItem()
        val appendable = processor?.canAppendTo(itemAdapter.adapterItems, message) ?: false
        if (appendable) {
            updateLastMessage(ConnectedMessageItem(message))
        } else {
            addMessageAndDate(ConnectedMessageItem(message), ConnectedDateItem(message))
        }
    }

    /**
     * Used when a message joins the current group. The last row takes the new message, because
     * addMessageAndDate always ends a group with its date row. The new item is then added at
     * lastGlobalPosition unless an equal item is already listed.
     */
    private fun updateLastMessage(messageItem: ChatItem) {
        itemAdapter.getAdapterItem(itemAdapter.lastIndex).setMessage(messageItem.message)
        fastAdapter.notifyItemChanged(itemAdapter.lastGlobalPosition())
        if (!itemAdapter.adapterItems.contains(messageItem)) {
            itemAdapter.add(
                itemAdapter.lastGlobalPosition(),
                messageItem,
            )
        }
    }

    /**
     * Starts a new group: the message row is added first, then its date row, so the date row is
     * the group's last item. Each add is skipped when an equal item is already present, so
     * repeated delivery does not duplicate rows.
     */
    private fun addMessageAndDate(messageItem: ChatItem, dateItem: ChatItem) {
        messageItem.setJustAdded(true)
        if (!itemAdapter.adapterItems.contains(messageItem)) {
            itemAdapter.add(messageItem)
        }
        if (!itemAdapter.adapterItems.contains(dateItem)) {
            itemAdapter.add(dateItem)
        }
    }

    /**
     * Prefers the conversation member whose userId equals the coach id passed in the intent.
     * Otherwise it uses the first of the user's coaches that the conversation matches. If neither
     * is found, no details load and coach stays null.
     */
    private fun resolveConversation(
        conversation: CoachConversation,
        coachUserId: String,
        userCoaches: List<Coach>,
    ) {
        val member = conversation.members.firstOrNull {
            it.userId == coachUserId
        }

        if (member != null) {
            loadCoach(member)
        } else {
            userCoaches.firstOrNull {
                conversation.matches(it, currentUserId.orEmpty())
            }?.toMember()?.let { coachMember ->
                AppExecutors.mainThread().execute {
                    loadCoach(coachMember)
                }
            }
        }
    }

    /**
     * With a marker, jumps to it so the first unread message is on screen. Without a marker or
     * unread count, it behaves as opening at the bottom and marks everything read.
     */
    private fun scrollToUnread() {
        if (unreadCount == 0 || unreadItem == null) {
            scrollToBottomAndMarkRead()
        } else {
            binding.chatRecyclerView.scrollToPosition(itemAdapter.positionOf(unreadItem!!))
        }
    }

    private fun loadMoreMessages() {
        // Drops repeat calls while a page is in flight; onSuccess and onError clear the flag.
        if (isLoadingMore) return
        isLoadingMore = true
        if (!hasMoreMessages)
            return

        // Shows the loading header while a page is requested.
        headerAdapter.clear()
        headerAdapter.add(ChatHeaderItem())
        // With no rows there is no oldest sequence to page back from, so the header switches to
        // no-more-messages and paging stops.
        if (itemAdapter.adapterItems.isEmpty()) {
            headerAdapter.clear()
            headerAdapter.add(NoMoreMessagesItem())
            hasMoreMessages = false
        } else {
            val oldestItem = itemAdapter.getAdapterItem(0)

            // Pages backwards from the sequence of the oldest listed message, 50 at a time.
            coachViewModel.loadMessages(
                this,
                conversation!!.id,
                null,
                oldestItem.message.sequence,
                pageNumber = 1,
                pageSize = 50,
            ).observe(
                this,
                object : LoadCallback<MessagesPage> {
                    override fun onSuccess(page: MessagesPage) {
                        isLoadingMore = false
                        headerAdapter.clear()
                        addOlderMessages(page.messages.toList())
                        // A short page means the start of the conversation has been reached. For
                        // example, 37 messages returned means there is nothing older.
                        if (page.messages.size < 50) {
                            headerAdapter.add(NoMoreMessagesItem())
                            hasMoreMessages = false
                        }
                    }

                    override fun onError(page: MessagesPage?, message: String) {
                        isLoadingMore = false
                        headerAdapter.clear()
                        // An error only turns the screen into the error state when almost nothing
                        // is shown. Otherwise the loaded history stays and the header is just
                        // cleared.
                        if (itemAdapter.adapterItems.size <= 1) {
                            showErrorState()
                        }
                    }
                },
            )
        }
    }

    /**
     * The marker row is not removed here, so it stays in place while the count behind it becomes
     * 0.
     */
    private fun markMessagesAsRead() {
        Log.d(tag, "markMessagesAsRead")
        EventBus.send("ACTION_COACH_CHANGES")
        coachViewModel.markAsRead(conversation!!.id)
        unreadCount = 0
    }

    /**
     * Inserted at index 0, so older groups come before everything already listed.
     */
    private fun addOlderMessages(messages: List<Message>) {
        val olderItems = processor?.groupByDate(messages)
        itemAdapter.add(0, olderItems)
    }

    private fun handleNewMessages(messages: List<Message>) {
        // The list is captured as being at the bottom before anything is added. That way a new
        // message does not pull a reader who has scrolled up back to the end.
        var goToBottom = binding.chatRecyclerView.isAtBottom()
        for (message in messages) {
            when (message.type) {
                "Default" -> if (message.sender?.userId == currentUserId) {
                    itemAdapter.adapterItems.find {
                        it.message.sentAt == message.sentAt &&
                            it.message.id != message.id &&
                            message.id == message.text
                    } ?: let {
                        addConnectedMessage(message)
                    }
                    goToBottom = true
                } else {
                    // A message from others adds to unreadCount unless its id already appears at
                    // or after the marker. It is added to the list only if its id is not listed
                    // anywhere. For example, with [m1, marker, m3], a repeat of m3 changes
                    // nothing, while a new m4 adds 1 and is appended.
                    val isMessageInAdapter =
                        itemAdapter.adapterItems.find { it.message.id == message.id } != null
                    // Start searching from the unread item
                    val isMessageInUnread = itemAdapter.adapterItems
                        .find { it is UnreadItem }
                        ?.let { itemAdapter.getAdapterPosition(it) }
                        ?.let { start ->
                            itemAdapter.adapterItems
                                .withIndex()
                                .any { (idx, item) ->
                                    idx >= start && item.message.id == message.id
                                }
                        }
                        ?: false

                    if (!isMessageInUnread) {
                        unreadCount++
                    }
                    if (!isMessageInAdapter) {
                        addMessageItem(message)
                    }
                }
                "LeftConversation" -> itemAdapter.add(JoinLeaveItem(message, false))
                "JoinConversation" -> itemAdapter.add(JoinLeaveItem(message, true))
                else -> {}
            }
        }

        // Scrolling to the bottom also marks messages read. Otherwise only the button and badge
        // are updated.
        if (goToBottom)
            scrollToBottomAndMarkRead()
        else
            updateScrollButton()
    }

    /**
     * Builds the first page in order. Join and leave events are added as their own rows, and other
     * message types are ignored.
     */
    private fun handleInitialMessages(messages: List<Message>) {
        // findUnread receives the conversation's unread count and returns the message where the
        // marker should go, or null when there is none.
        val unread = processor?.findUnread(messages, unreadCount)
        for (message in messages) {

            if (unread != null && unread.id == message.id) {
                setUnreadItem(unread)
            }

            when (message.type) {
                "Default" -> if (message.sender?.userId == currentUserId) {
                    addConnectedMessage(message)
                } else {
                    addMessageItem(message)
                }
                "LeftConversation" -> itemAdapter.add(JoinLeaveItem(message, false))
                "JoinConversation" -> itemAdapter.add(JoinLeaveItem(message, true))
                else -> {}
            }
        }
        // Read state is left to scrollToUnread and the laid-out list's check, which run next.
        binding.chatRecyclerView.scrollToBottom()
    }

    /**
     * Removes the marker and forgets the unread state. It is a no-op when no marker is shown.
     */
    private fun removeUnreadItem() {
        if (unreadItem != null) {
            itemAdapter.remove(itemAdapter.positionOf(unreadItem!!))
            unreadCount = 0
            unreadItem = null
        }
    }

    /**
     * The button is hidden directly because the scroll has not yet been laid out for
     * updateScrollButton to detect.
     */
    private fun scrollToBottomAndMarkRead() {
        binding.chatRecyclerView.scrollToBottom()
        binding.scrollToBottomButton.visibility = View.GONE
        if (unreadCount > 0) {
            markMessagesAsRead()
        }
    }

    /**
     * Returns without sending when there is neither text nor an image. With an image, any text is
     * sent along with it. Otherwise only the text is sent.
     */
    private fun sendMessage(text: String? = "", croppedPictureUri: String? = null) {

        val isTextValid = text?.isNotBlank() == true
        val hasImage = croppedPictureUri?.isNotBlank() == true

        if (!isTextValid && !hasImage) {

            return
        }

        Analytics.get().log("chatSendMessage")


        when {

            croppedPictureUri?.isNotBlank() == true -> {
                coachViewModel.sendImageMessage(
                    text.orEmpty(),
                    croppedPictureUri,
                    conversation!!.id,
                )
            }

            else -> {
                coachViewModel.sendMessage(text.toString(), conversation!!.id)
            }
        }
        EventBus.send("ACTION_COACH_CHANGES")
    }

    private fun setupClickListeners() {
        with(binding) {
            chatButtonSend.setOnClickListener {
                val editable = chatInput.text
                if (editable != null) {
                    if (editable.isBlank()) {
                        return@setOnClickListener
                    }
                    // The input is cleared only after the text is handed to sendMessage.
                    sendMessage(editable.toString())
                    editable.clear()
                }
            }

            chatButtonAdd.setOnClickListener {
                Analytics.get().log("chatAddAttachment")
                openAttachmentMenu()
            }

            chatLayoutBottomOverlay.setOnClickListener {
                Analytics.get().log("chatAttachmentType", mapOf("type" to "cancel"))
                closeAttachmentMenu()
            }

            // The overlay and the menu rows start hidden, matching closeAttachmentMenu, but
            // without rotating the add button.
            with(chatLayoutBottomOverlay) {
                hide()
                attachmentMenu.layoutCamera.hide()
                attachmentMenu.layoutGallery.hide()
                attachmentMenu.separatorGallery.hide()
            }

            with(attachmentMenu) {
                layoutCamera.setOnClickListener {
                    Analytics.get().log("chatAttachmentType", mapOf("type" to "camera"))
                    imagePicker.openCamera()
                }
                layoutGallery.setOnClickListener {
                    Analytics.get().log("chatAttachmentType", mapOf("type" to "gallery"))
                    openGalleryPicker()
                }
            }
        }
    }

    /**
     * A picked image is sent with no text, and the menu is then closed. A failure only shows a
     * toast and leaves the menu open.
     */
    private fun setupImagePicker(activity: Activity) {
        imagePicker = ImagePicker(
            activity,
            object : ImagePickerCallback {
                override fun onImagePicked(imageUri: Uri) {
                    sendMessage(croppedPictureUri = imageUri.toString())
                    closeAttachmentMenu()
                }

                override fun onError() {
                    Toast.makeText(this@CoachChatActivity, activity.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                }
            },
        ).start(PickerOptions(this).create())
    }


    /**
     * A single flashbar is built once and then shown or dismissed as connectivity changes.
     */
    private fun showConnectionFlashbar() {
        val connectionFlashbar = Flashbar.Builder(this@CoachChatActivity)
            .gravity(Flashbar.Gravity.TOP)
            .duration(-1L)
            .enableSwipeToDismiss()
            .showOverlay()
            .title(R.string.common_failure_connection_unavailable)
            .message(R.string.common_connection_needed)
            .build()

        // Anything but true, including null, counts as offline and shows the flashbar.
        ConnectionLiveData(this).observe(this) {
            if (it == true) {
                connectionFlashbar.dismiss()
            } else {
                connectionFlashbar.show()
            }
        }
    }

    /**
     * Falls back to a bundled image when there is no picture URL. The name view is hidden when
     * both name parts are null or blank. Clearing the action bar title leaves the header views to
     * identify the coach.
     */
    private fun updateHeader(
        firstName: String?,
        lastName: String?,
        mobilePhoneNumber: String?,
        pictureUrl: String?,
    ) {
        val color = primaryTextColor()
        with(binding) {
            if (pictureUrl.isNullOrBlank()) {
                coachHeader.imageProfile.load(R.drawable.user_1)
            } else {
                coachHeader.imageProfile.load(pictureUrl)
            }

            // A missing part is dropped rather than printed, so only "Anna" gives "Anna" and not
            // "Anna null".
            coachHeader.textName.text = listOfNotNull(firstName, lastName).joinToString(" ")
            if (coachHeader.textName.text.isBlank()) {
                coachHeader.textName.hide()
            }

            coachHeader.textName.setTextColor(color)
            coachHeader.textName.compoundDrawables.forEach { it?.setTint(color) }
            coachHeader.textState.setTextColor(color)
            supportActionBar?.title = null
        }
    }

    /**
     * The header shows the loaded user's details, or the member's own name and picture when
     * details or their user are missing.
     */
    private fun loadCoach(member: ConversationMember) {
        coachViewModel.loadCoachDetails(this, member.coachId).observe(
            this,
            object : LoadCallback<CoachDetails> {
                override fun onSuccess(data: CoachDetails) {
                    coach = data
                    data.user?.let {
                        updateHeader(
                            it.firstName,
                            it.lastName,
                            it.mobilePhoneNumber,
                            it.pictureUrl,
                        )
                    } ?: let {
                        fallbackHeader()
                    }
                }

                // An error that still carries data is treated like a success. Without data, the
                // member's own details are used.
                override fun onError(data: CoachDetails?, message: String) {
                    data?.also {
                        onSuccess(it)
                    } ?: fallbackHeader()
                }

                private fun fallbackHeader() {
                    updateHeader(member.firstName, member.lastName, null, member.pictureUrl)
                }
            },
        )
    }

    /**
     * Must run before any message handling, because it sets conversation and the starting
     * unreadCount.
     */
    private fun setConversation(data: CoachConversation) {
        logd("conversation $data")
        conversation = data
        unreadCount = data.unreadCount

        coachViewModel.joinConversation(this, data.id)

        // The page size grows with the unread count so that all unread messages plus older context
        // fit in the first load. For example, 12 unread requests 62 messages.
        coachViewModel.loadInitialMessages(
            this,
            data.id,
            1,
            unreadCount + 50,
        ).observe(
            this,
            object : LoadCallback<MessagesPage> {
                override fun onSuccess(page: MessagesPage) {
                    Log.d(this@CoachChatActivity.tag, "getMessage, $page")
                    headerAdapter.clear()
                    if (page.messages.size < 50) {
                        headerAdapter.add(NoMoreMessagesItem())
                        hasMoreMessages = false
                    }
                    handleInitialMessages(page.messages.toList())
                    scrollToUnread()
                    // Once laid out, a list at its bottom (one that fits the screen) hides the button
                    // and marks its unread messages read.
                    binding.chatRecyclerView.doOnNextLayout { updateScrollButton() }
                    // Live updates are observed only after the initial history has been added, so
                    // new messages are placed after it.
                    observeViewModel()
                }

                override fun onError(page: MessagesPage?, message: String) {
                    showErrorState()
                }
            },
        )
    }

    /**
     * Every result, including that of the gallery request started by openGalleryPicker, is passed
     * to imagePicker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    private fun openGalleryPicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        // resolveActivity returns null when no app can pick content, and in that case nothing is
        // started.
        intent.resolveActivity(packageManager)?.let {
            startActivityForResult(intent, OPEN_GALLERY_REQUEST)
        }
    }

    /**
     * Null values are ignored. Connection state enables or disables typing and sending, typing
     * changes toggle the state text under the name, and each new message goes through
     * handleNewMessages.
     */
    private fun observeViewModel() {
        coachViewModel.connectionsStateChanges.observe(this) { isConnected ->
            if (isConnected == null)
                return@observe

            Log.d(tag, "connectionsStateChanges: $isConnected")
            this.isConnected = isConnected
            with(binding) {
                chatInput.isEnabled = isConnected
                chatButtonSend.isEnabled = isConnected
            }
        }
        coachViewModel.userTypingChanges.observe(this) { isTyping ->
            if (isTyping == null)
                return@observe
            Log.d(tag, "userTypingChanges: $isTyping")
            binding.coachHeader.textState.setVisible(isTyping)
        }
        coachViewModel.newMessage.observe(this) {
            if (it == null)
                return@observe
            Log.d(tag, "newMessage: $it")
            EventBus.send("ACTION_COACH_CHANGES")
            handleNewMessages(listOf(it))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_coach_chat, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the toolbar's home button is handled here, and it closes the chat.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Handle the back button click
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Permission results are passed on so the image picker can continue its camera or gallery
     * flow.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imagePicker.handlePermissionResult(requestCode, grantResults)
    }


    companion object {
        private const val OPEN_GALLERY_REQUEST: Int = 101
        private const val KEY_CONVERSATION_ID: String = "conversationId"
        private const val KEY_COACH_USER_ID: String = "coachId"

        /**
         * Builds the intent that onCreate reads, carrying both the conversation id and the coach
         * user id used by resolveConversation.
         */
        fun newIntent(context: Context, conversationId: String, coachUserId: String): Intent =
            Intent(
                context,
                CoachChatActivity::class.java,
            ).putExtra(
                KEY_CONVERSATION_ID,
                conversationId,
            ).putExtra(
                KEY_COACH_USER_ID,
                coachUserId,
            )
    }
}
