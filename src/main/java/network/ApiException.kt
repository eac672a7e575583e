package network

import java.io.IOException

/** A request the backend answered with a non-2xx [status] (0: no backend configured). */
class ApiException(val status: Int, message: String) : IOException(message)
