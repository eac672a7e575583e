package loaders

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import config.ApiConfig
import network.RequestExecutor

/** Loads once off the main thread and hands the kept result to later starts; a null result loads again. */
abstract class BackendLoader<T>(context: Context) : AsyncTaskLoader<T>(context) {
    protected val executor = RequestExecutor(context, ApiConfig.DEFAULT)
    private var result: T? = null

    override fun onStartLoading() {
        result?.let(::deliverResult) ?: forceLoad()
    }

    override fun deliverResult(data: T?) {
        result = data
        super.deliverResult(data)
    }
}
