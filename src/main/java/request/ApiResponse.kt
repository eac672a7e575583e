package request

/** The envelope of the challenge endpoints' replies: [errors] tells why when [hasError]. */
open class ApiResponse<T>(val hasError: Boolean = false, val errors: List<String>? = null)
