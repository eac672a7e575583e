/*
 * Combines two or three LiveData API results into one that reports a pair or triple once all have
 * succeeded, and adds thin observe helpers. combine casts the merged list back to its types by
 * position, which holds because merge keeps argument order.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import api.ApiError
import api.ApiResult

object LiveDataObserver {
    @Suppress("UNCHECKED_CAST")
    fun <A, B> combine(a: LiveData<ApiResult<A>>, b: LiveData<ApiResult<B>>): LiveData<ApiResult<Pair<A, B>>> =
        merge(a, b) { Pair(it[0] as A, it[1] as B) }

    @Suppress("UNCHECKED_CAST")
    fun <A, B, C> combine(
        a: LiveData<ApiResult<A>>, b: LiveData<ApiResult<B>>, c: LiveData<ApiResult<C>>
    ): LiveData<ApiResult<Triple<A, B, C>>> = merge(a, b, c) { Triple(it[0] as A, it[1] as B, it[2] as C) }

    /** Loading until every source succeeds (results in argument order); the first error ends it. */
    private fun <R> merge(vararg sources: LiveData<out ApiResult<*>>, build: (List<Any?>) -> R): LiveData<ApiResult<R>> {
        val result = MediatorLiveData<ApiResult<R>>()
        // Any source's emission re-reads the current value of every source, so the outcome follows
        // the latest state, not which source fired.
        for (source in sources) result.addSource(source) {
            val values = sources.map { it.value }
            val error = values.firstOrNull { it is ApiError } as ApiError<*>?
            when {
                error != null -> {
                    // Stops observing all sources, so later emissions cannot replace the error
                    // with Loading or Success.
                    sources.forEach { result.removeSource(it) }
                    result.value = ApiError(message = error.message)
                }
                // The !! holds because every value is a Success here. For example, Success(1) and
                // Success("a") give Success(Pair(1, "a")).
                values.all { it is ApiResult.Success } -> result.value = ApiResult.Success(build(values.map { it!!.data }))
                // Sources that are unset (null) or still loading give one Loading; the check keeps
                // it from being re-emitted on each update.
                result.value !is ApiResult.Loading -> result.value = ApiResult.Loading()
            }
        }
        return result
    }

    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) = data.observe(owner, observer)
    fun <T> observeResult(data: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) = data.observe(owner, observer)
}

fun <T> LiveData<ApiResult<T>>.observeResult(owner: LifecycleOwner, observer: Observer<ApiResult<T>>) = observe(owner, observer)

/**
 * Skips null values, so block only ever receives data.
 */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T) -> Unit) =
    observe(owner) { if (it != null) block(it) }
