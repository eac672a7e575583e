/*
 * Tests how LoadCallback turns ApiResult values into callback calls, and how
 * LiveDataObserver.combine merges several sources. recorder logs each callback as a string, so
 * each assertion fixes both which callbacks run and their order.
 */
package callback

import androidx.lifecycle.MutableLiveData
import api.ApiError
import api.ApiResult
import livedata.LiveDataObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultFlowTest {
    private val calls = mutableListOf<String>()

    private fun <T> recorder() = object : LoadCallback<T> {
        override fun onLoading() { calls += "loading" }
        override fun onLoadingFinished() { calls += "finished" }
        override fun onSuccess(data: T) { calls += "success $data" }
        override fun onError(data: T?, message: String) { calls += "error $data $message" }
    }

    @Test
    fun loadCallbackDispatchesEachState() {
        val callback = recorder<Int>()
        // Every final value calls onLoadingFinished before onSuccess or onError. ApiError() with
        // no arguments reports null data and an empty message, hence the trailing space.
        callback.onChanged(ApiResult.Loading())
        callback.onChanged(ApiResult.Success(3))
        callback.onChanged(ApiError(4, "bad"))
        callback.onChanged(ApiError())
        assertEquals(listOf("loading", "finished", "success 3", "finished", "error 4 bad", "finished", "error null "), calls)
    }

    @Test
    fun combineWaitsForEverySourceAndKeepsArgumentOrder() {
        val a = MutableLiveData<ApiResult<String>>()
        val b = MutableLiveData<ApiResult<Int>>()
        LiveDataObserver.combine(a, b).observeForever(recorder())
        // b succeeds before a, yet the recorder sees a single loading entry. The pair is ordered
        // (a, b), as in the combine call.
        b.value = ApiResult.Success(2)
        a.value = ApiResult.Loading()
        a.value = ApiResult.Success("x")
        assertEquals(listOf("loading", "finished", "success (x, 2)"), calls)
    }

    @Test
    fun combineFailsOnTheFirstErrorAndStops() {
        val a = MutableLiveData<ApiResult<String>>()
        val b = MutableLiveData<ApiResult<Int>>()
        val c = MutableLiveData<ApiResult<Int>>()
        LiveDataObserver.combine(a, b, c).observeForever(recorder())
        a.value = ApiResult.Success("x")
        // After b fails, the later values of c and of b produce no further calls.
        b.value = ApiError(message = "down")
        c.value = ApiResult.Success(1)
        b.value = ApiResult.Success(2)
        assertEquals(listOf("loading", "finished", "error null down"), calls)
    }
}
