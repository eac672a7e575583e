package errors

import api.ApiResult

object ResultErrors {
    /** The code after "|" in an error message ("text|CODE"), or null. */
    @JvmStatic fun getError(result: ApiResult<*>?): String? =
        result?.message()?.substringAfter('|', "")?.takeIf { it.isNotEmpty() }
}
