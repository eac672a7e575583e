/*
 * Serves the coach chat screens. The get, load and observe methods each return executor.load
 * around one REST call, and the profile ones go through UserStorage.load. connect starts one
 * long-poll loop, which keeps a cursor between rounds, switches to the main thread to publish, and
 * feeds four LiveData streams through deliver. joinConversation records the joined id, posts the
 * join and only then connects. loadInitialMessages waits on that same join. Typing flags, read
 * marks and messages are fire-and-forget coroutines whose failures are only logged.
 */
package viewmodel

import android.app.Application
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import coachdetails.CoachDetails
import com.solnotor.mywellness.v2.data.messenger.local.model.Message
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.UserActionPlan
import config.ApiConfig
import conversations.CoachConversation
import conversations.MessagesPage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import model.Coach
import network.RequestExecutor
import utils.DateUtils
import java.util.Date

/**
 * Coaches, conversations and messages from the backend, and the realtime chat: one long-poll loop on
 * GET /coach/events delivers messages and typing to the streams below.
 */
class CoachViewModel(app: Application) : AndroidViewModel(app) {
    private val executor = RequestExecutor(app, ApiConfig.DEFAULT)
    private val users = UserStorage(app)
    /**
     * The running poll loop. connect starts a new one only when this is null or no longer active.
     */
    private var polling: Job? = null
    @Volatile private var joining: Deferred<Unit>? = null
    /**
     * The conversation whose messages go to newMessage and whose typing events alone reach
     * userTypingChanges. It is set before the join POST starts, so events that arrive during the
     * join are already routed.
     */
    private var joinedId: String? = null

    /**
     * Each stream is set with setValue on the main thread, so active observers receive every value
     * in turn. An observer that is inactive sees only the latest one.
     */
    private val connection = MutableLiveData<Boolean?>()
    private val typing = MutableLiveData<Boolean?>()
    private val messages = MutableLiveData<Message?>()
    private val joinedMessages = MutableLiveData<Message?>()

    /** True after each answer of the event server, false while it cannot be reached. */
    val connectionsStateChanges: LiveData<Boolean?> = connection
    /** Another user typing (in the joined conversation once one is joined). */
    val userTypingChanges: LiveData<Boolean?> = typing
    /** Every message of the user's conversations. */
    val newMessages: LiveData<Message?> = messages
    /** The joined conversation's messages. */
    val newMessage: LiveData<Message?> = joinedMessages

    fun getUserProfile(owner: LifecycleOwner) = users.load(executor, false)
    fun observeUserProfile(owner: LifecycleOwner) = getUserProfile(owner)

    fun getCoaches(owner: LifecycleOwner, force: Boolean) = executor.load { executor.get<List<Coach>>("/coaches") }
    fun observeCoaches(owner: LifecycleOwner) = getCoaches(owner, false)

    fun loadCoachDetails(owner: LifecycleOwner, coachId: String) =
        executor.load { executor.get<CoachDetails>("/coaches/$coachId") }

    fun getConversations(owner: LifecycleOwner, force: Boolean) =
        executor.load { executor.get<List<CoachConversation>>("/coach/conversations") }

    fun observeConversation(owner: LifecycleOwner, conversationId: String) =
        executor.load { executor.get<CoachConversation>("/coach/conversations/$conversationId") }

    /** The user's conversations once one with [coach] exists. */
    fun createConversation(owner: LifecycleOwner, coach: Coach) =
        executor.load { executor.post<List<CoachConversation>>("/coach/conversations", mapOf("coachId" to coach.id)) }

    fun getActionPlans(owner: LifecycleOwner, date: Date, force: Boolean) =
        executor.load { executor.get<List<UserActionPlan>>("/user/action-plans?date=${DateUtils.toPartitionDate(date)}") }

    /** The newest page (after the join, so it holds the join message). */
    fun loadInitialMessages(owner: LifecycleOwner, conversationId: String, pageNumber: Int, pageSize: Int) =
        executor.load {
            // Blocks the thread running this block until the join POST has ended. It returns at
            // once when no join was started. send swallows failures, so it also returns when the
            // join failed.
            runBlocking { joining?.await() }
            executor.get<MessagesPage>("/coach/conversations/$conversationId/messages?page=$pageNumber&size=$pageSize")
        }

    /** Messages with a sequence below [beforeSequence] (and above [afterSequence]), newest page first. */
    fun loadMessages(
        owner: LifecycleOwner, conversationId: String, afterSequence: Long?, beforeSequence: Long, pageNumber: Int, pageSize: Int,
    ) = executor.load {
        // Example: afterSequence 10, beforeSequence 50, page 0, size 20 gives
        // "?before=50&after=10&page=0&size=20". A null afterSequence drops the after part.
        val after = afterSequence?.let { "&after=$it" }.orEmpty()
        executor.get<MessagesPage>(
            "/coach/conversations/$conversationId/messages?before=$beforeSequence$after&page=$pageNumber&size=$pageSize"
        )
    }

    fun connect(owner: LifecycleOwner) {
        // Repeated calls from the screen or from joinConversation never stack a second loop while
        // one is active. The loop runs on IO and ends when viewModelScope is cancelled.
        if (polling?.isActive != true) polling = viewModelScope.launch(Dispatchers.IO) { poll() }
    }

    /** Joins, then listens: the join message is in the first page, not among the live ones. */
    fun joinConversation(owner: LifecycleOwner, conversationId: String) {
        // Set first, so events that arrive before the join completes are already filtered for this
        // conversation.
        joinedId = conversationId
        // async, not launch, so both connect and loadInitialMessages can await the same join. send
        // never throws, so this Deferred completes normally even when the POST fails.
        val join = viewModelScope.async(Dispatchers.IO) { send("/coach/conversations/$conversationId/join", emptyMap<String, Any>()) }
        joining = join
        // Polling starts only after the join POST returns, so live events come after the join.
        viewModelScope.launch {
            join.await()
            connect(owner)
        }
    }

    /**
     * Each of these calls launches its own IO coroutine. Two calls in a row, such as startTyping
     * then stopTyping, have no ordering between their POSTs.
     */
    fun startTyping(conversationId: String) = typing(conversationId, true)
    fun stopTyping(conversationId: String) = typing(conversationId, false)
    fun markAsRead(conversationId: String) = fire("/coach/conversations/$conversationId/read", emptyMap<String, Any>())
    fun sendMessage(text: String, conversationId: String) = fire("/coach/conversations/$conversationId/messages", mapOf("text" to text))

    /** Sends the bytes behind [uri] as the message's image. */
    fun sendImageMessage(caption: String, uri: String, conversationId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // openInputStream may return null, and the !! then throws inside the try. A
                // missing uri is therefore only logged, like a failed POST. The whole file is read
                // into memory and sent as one Base64 string without line breaks.
                val bytes = getApplication<Application>().contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() }
                executor.post<Any>(
                    "/coach/conversations/$conversationId/messages",
                    mapOf("text" to caption, "image" to Base64.encodeToString(bytes, Base64.NO_WRAP)),
                )
            } catch (e: Exception) {
                Log.w(TAG, "image not sent: $uri", e)
            }
        }
    }

    private fun typing(conversationId: String, typing: Boolean) =
        fire("/coach/conversations/$conversationId/typing", mapOf("typing" to typing))

    /**
     * The caller gets nothing back, and any error ends in the log written by send.
     */
    private fun fire(path: String, body: Map<String, Any>) {
        viewModelScope.launch(Dispatchers.IO) { send(path, body) }
    }

    /**
     * Logs and swallows every Exception, which is what lets the join Deferred always complete.
     */
    private fun send(path: String, body: Map<String, Any>) {
        try {
            executor.post<Any>(path, body)
        } catch (e: Exception) {
            Log.w(TAG, "POST $path failed", e)
        }
    }

    private suspend fun poll() {
        // Null for the first request, which then has no after parameter. After that, each reply's
        // cursor is sent back so the server returns only newer events. It is kept across failures,
        // so a retry resumes from the last delivered point.
        var cursor: Long? = null
        while (currentCoroutineContext().isActive) {
            try {
                val reply = executor.get<Events>("/coach/events" + cursor?.let { "?after=$it" }.orEmpty(),
                    Events::class.java, RequestExecutor.POLL_TIMEOUT)
                cursor = reply.cursor
                // Read each round; it is null while no profile is stored. In that case typing
                // events that also lack a userId are dropped, and all others pass.
                val userId = users.get()?.id
                // setValue needs the main thread, so the connection flag and all events of one
                // reply are published there together, in reply order.
                withContext(Dispatchers.Main) {
                    connection.value = true
                    reply.events.forEach { deliver(it, userId) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "events: ${e.message}")
                withContext(Dispatchers.Main) { connection.value = false }
                // Waits RETRY_MILLIS (3 s, a fixed wait that does not grow), then retries with the
                // same cursor.
                delay(RETRY_MILLIS)
            }
        }
    }

    /**
     * Unknown types, and message events without a message, are ignored. A message always goes to
     * newMessages, and also to newMessage when it belongs to joinedId. A typing event passes only
     * when it is not from userId and, once a conversation is joined, only when it is for joinedId.
     * Its value may be null.
     */
    private fun deliver(event: Event, userId: String?) {
        when (event.type) {
            "message" -> event.message?.let {
                messages.value = it
                if (it.conversationId == joinedId) joinedMessages.value = it
            }
            "typing" -> if (event.userId != userId && (joinedId == null || event.conversationId == joinedId)) {
                typing.value = event.typing
            }
        }
    }

    /**
     * One poll reply: the cursor for the next request and the events in delivery order.
     */
    private class Events(val cursor: Long = 0, val events: List<Event> = emptyList())

    /**
     * Only the fields used by the event's type are read: message for "message", and
     * conversationId, userId and typing for "typing".
     */
    private class Event(
        val type: String? = null,
        val message: Message? = null,
        val conversationId: String? = null,
        val userId: String? = null,
        val typing: Boolean? = null,
    )

    private companion object {
        const val TAG = "CoachViewModel"
        const val RETRY_MILLIS = 3_000L
    }
}
