package endless

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter

/** Asks for the next page while the user scrolls up near the top of the list. */
abstract class EndlessScrollListener(private val adapter: FastAdapter<*>) : RecyclerView.OnScrollListener() {
    private var page = 0

    abstract fun onLoadMore(page: Int)

    abstract fun resetState()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (dy < 0 && adapter.itemCount > 0 && first in 0..THRESHOLD) onLoadMore(++page)
    }

    private companion object {
        const val THRESHOLD = 5
    }
}
