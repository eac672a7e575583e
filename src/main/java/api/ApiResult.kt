/*
 * A request is Loading, Success with data, or ApiError with optional data and message. Only
 * ApiError carries a message.
 */
package api

sealed class ApiResult<T> {
    open val data: T? get() = null

    class Loading<T> : ApiResult<T>()
    class Success<T>(override val data: T) : ApiResult<T>()

    fun isSuccess() = this is Success
    fun dataOrNull() = data
    fun message(): String? = (this as? ApiError)?.message
    fun errorMessage() = message()
}

class ApiError<T>(override val data: T? = null, val message: String? = null) : ApiResult<T>()
