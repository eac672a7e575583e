/*
 * Static accessors for a possibly null ApiResult: a null result is not a success and yields null
 * data and message.
 */
package results

import api.ApiResult

object ApiResults {
    @JvmStatic fun isSuccess(result: ApiResult<*>?) = result?.isSuccess() == true
    @JvmStatic fun <T> getData(result: ApiResult<T>?): T? = result?.data
    @JvmStatic fun <T> data(result: ApiResult<T>?): T? = result?.data
    @JvmStatic fun getErrorMessage(result: ApiResult<*>?) = result?.message()
}
