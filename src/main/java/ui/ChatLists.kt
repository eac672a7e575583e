package ui

import androidx.recyclerview.widget.RecyclerView
import chatscroll.ChatScrollHelper
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

/** One adapter showing [adapters] one after another. */
fun fastAdapterOf(vararg adapters: IAdapter<*>): FastAdapter<IItem<*, *>> = FastAdapter.with(adapters.toList())

val ItemAdapter<*>.lastIndex get() = adapterItemCount - 1

/** The position in the whole list of this adapter's last item. */
fun ItemAdapter<*>.lastGlobalPosition() = getGlobalPosition(lastIndex)

/** The position of [item] in the whole list. */
fun <T : IItem<*, *>> ItemAdapter<T>.positionOf(item: T) = getGlobalPosition(getAdapterPosition(item))

fun RecyclerView.isAtBottom() = !canScrollVertically(1)

fun RecyclerView.scrollToBottom() = adapter?.run { if (itemCount > 0) scrollToPosition(itemCount - 1) }

fun RecyclerView.scrollToBottomSmoothly() = adapter?.run { if (itemCount > 0) smoothScrollToPosition(itemCount - 1) }

fun RecyclerView.setScrollHelper(helper: ChatScrollHelper) = helper.attach(this)
