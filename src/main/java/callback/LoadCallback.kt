/*
 * Turns each observed ApiResult into callbacks. Loading calls only onLoading. Any other result
 * calls onLoadingFinished, then onSuccess, or onError with the message or an empty string.
 */
package callback

import androidx.lifecycle.Observer
import api.ApiResult

interface LoadCallback<T> : Observer<ApiResult<T>> {
    fun onLoading() {}
    fun onLoadingFinished() {}
    fun onSuccess(data: T)
    fun onError(data: T?, message: String) {}

    override fun onChanged(value: ApiResult<T>) {
        if (value is ApiResult.Loading) return onLoading()
        onLoadingFinished()
        if (value is ApiResult.Success) onSuccess(value.data) else onError(value.data, value.message() ?: "")
    }
}
