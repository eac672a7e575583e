/*
 * Receives one run's outcome: either its result bundle or its cancellation.
 */
package asyncop

import android.os.Bundle

interface AsyncOperationListener {
    fun onAsyncOperationResult(requestCode: Int, operationId: String, params: Bundle, result: Bundle)
    fun onAsyncOperationCancelled(requestCode: Int, operationId: String)
}
