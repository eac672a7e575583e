package chatscroll

import androidx.recyclerview.widget.RecyclerView
import chatitems.ChatAdapterHelper

/** Keeps the last message in sight when the list gets shorter (the keyboard opens) while it shows the bottom. */
class ChatScrollHelper(private val helper: ChatAdapterHelper) {
    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            val count = helper.adapter?.itemCount ?: 0
            if (bottom - top < oldBottom - oldTop && count > 0 && !recyclerView.canScrollVertically(1)) {
                recyclerView.post { recyclerView.scrollToPosition(count - 1) }
            }
        }
    }
}
