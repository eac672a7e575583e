/*
 * A Robolectric test of RequestExecutor against a local server that serves a chain profile. It
 * covers a profile load through UserStorage, an HTTP refusal turned into an ApiError with a
 * message and a code, and a request made with no base URL. The await helper observes a result
 * LiveData and pumps the main looper until something other than Loading arrives.
 */
package network

import androidx.lifecycle.LiveData
import api.ApiError
import api.ApiResult
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import config.ApiConfig
import errors.ResultErrors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class RequestExecutorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The backend is built when the test instance is built, so the base-URL property is set before
     * the executor exists.
     */
    private val backend = ScreenBackend("""{"profile":{"id":"u1","isChain":true}}""")

    @After
    fun stop() = backend.stop()

    /**
     * Records each emission and returns the first one seen, after a looper pass, that is not
     * Loading. It fails after waitUntil's 30-second limit.
     */
    private fun <T> await(data: LiveData<ApiResult<T>>): ApiResult<T> {
        var last: ApiResult<T>? = null
        data.observeForever { last = it }
        ScreenBackend.waitUntil { last != null && last !is ApiResult.Loading }
        return last!!
    }

    @Test
    fun successAndHttpErrorsBecomeResults() {
        val executor = RequestExecutor(app, ApiConfig.DEFAULT)
        val storage = UserStorage(app)
        val profile = await(storage.load(executor, true))
        assertTrue(profile.isSuccess())
        assertEquals("u1", profile.data?.id)
        assertEquals(true, storage.get()?.isChain)

        val refused = await(executor.load { executor.post<Boolean>("/purchases", mapOf("productId" to "p1")) })
        assertTrue(refused is ApiError)
        // The message carries the server's text and code separated by "|", and
        // ResultErrors.getError extracts the code alone.
        assertEquals("Payment not completed|UNPAID", refused.message())
        assertEquals("UNPAID", ResultErrors.getError(refused))

        // The property is cleared after the executor was built and used, yet the next request
        // fails as not configured. So the base URL is read per request.
        System.clearProperty("mywellness.api.baseUrl")
        assertEquals("backend not configured", await(executor.load { executor.get<Boolean>("/x") }).message())
    }
}
