/*
 * Robolectric tests of AsyncOperationController against a ScreenBackend that answers with two
 * activities, Row and Bike. A recording listener appends "search_text=items" for each result and
 * "cancelled" for each cancellation. The tests then assert on the order of those entries: a search
 * replaced by a newer one, a result held until resume, a cancel, and unfinished work restored from
 * saved state.
 */
package asyncop

import android.os.Bundle
import androidx.core.os.bundleOf
import asyncop.AsyncOperationController.Companion.SEARCH_PHYSICAL_ACTIVITIES
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ScreenBackend

@RunWith(RobolectricTestRunner::class)
class AsyncOperationControllerTest {
    private val backend = ScreenBackend("""{"training":{"activities":[{"id":"1","name":"Row"},{"id":"2","name":"Bike"}]}}""")
    private val got = ArrayList<String>()
    private val listener = object : AsyncOperationListener {
        override fun onAsyncOperationResult(requestCode: Int, operationId: String, params: Bundle, result: Bundle) {
            got += params.getString("search_text") + "=" + result.getString("items")
        }

        override fun onAsyncOperationCancelled(requestCode: Int, operationId: String) {
            got += "cancelled"
        }
    }

    @After fun stop() = backend.stop()

    /**
     * Searches items 0 to 10 for text.
     */
    private fun AsyncOperationController.search(text: String) =
        start(SEARCH_PHYSICAL_ACTIVITIES, bundleOf("search_text" to text, "from" to 0, "to" to 10))

    @Test fun onlyTheLatestRunIsDeliveredAndOnlyWhileResumed() {
        val controller = AsyncOperationController(RuntimeEnvironment.getApplication(), null, listener)
        // Starting the same operation again cancels the first run. The second run's result stays
        // held because the controller has not been resumed yet.
        controller.search("row")
        controller.search("bike")
        ScreenBackend.settle()
        assertEquals(listOf("cancelled"), got)
        controller.resume()
        assertEquals(listOf("cancelled", """bike=[{"id":"2","name":"Bike"}]"""), got)

        // Now that the controller is resumed, a search cancelled straight away adds only one entry
        // in total.
        controller.search("row")
        controller.cancel(SEARCH_PHYSICAL_ACTIVITIES)
        ScreenBackend.settle()
        assertEquals(3, got.size)
    }

    @Test fun aControllerMadeFromSavedStateRunsTheUnfinishedOperationsAgain() {
        // This controller is never resumed, so the row search is still unfinished when its state
        // is saved.
        val state = Bundle().also { AsyncOperationController(RuntimeEnvironment.getApplication(), null, listener).apply { search("row") }.saveState(it) }
        AsyncOperationController(RuntimeEnvironment.getApplication(), state, listener).resume()
        // A fresh controller built from that state runs the search again, and the result arrives
        // asynchronously.
        ScreenBackend.waitUntil { got.isNotEmpty() }
        assertEquals(listOf("""row=[{"id":"1","name":"Row"}]"""), got)
    }
}
