/*
 * Shows a titled list of OptItem rows taken from its arguments. Tapping a row posts that item to
 * the parent fragment manager under the result key and closes the dialog. Callers listen for that
 * key on the same manager and turn the bundle back into a Result with getResult.
 */
package com.solnotor.mywellness.widget

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.PaymentRowHolder
import adapter.PaymentRowsAdapter
import java.io.Serializable

/** A titled list of options; the picked one goes back as the fragment result "OptionListDialogFragment_result". */
class OptionListDialogFragment : DialogFragment() {
    data class OptItem(val id: String, val name: String) : Serializable {
        fun key() = id
    }

    class Result(val item: OptItem) {
        fun item() = item
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val items = requireArguments().getSerializable(ITEMS) as List<OptItem>
        val list = RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }
        list.adapter = object : PaymentRowsAdapter<OptItem>() {
            override fun bindRow(row: PaymentRowHolder, item: OptItem) = row.bind(item.name, null, null) {
                // The result key is also the bundle key for the item, and getResult reads it back
                // from there.
                parentFragmentManager.setFragmentResult(RESULT, bundleOf(RESULT to item))
                dismiss()
            }
        }.apply { setItems(items) }
        return AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString(TITLE)).setView(list).create()
    }

    companion object {
        private const val RESULT = "OptionListDialogFragment_result"
        private const val ITEMS = "items"
        private const val TITLE = "title"

        @JvmStatic fun newInstance(items: List<OptItem>, title: String) = OptionListDialogFragment().apply {
            arguments = bundleOf(ITEMS to ArrayList(items), TITLE to title)
        }

        @Suppress("DEPRECATION")
        @JvmStatic fun getResult(bundle: Bundle) = (bundle.getSerializable(RESULT) as? OptItem)?.let(::Result)
        @JvmStatic fun parseResult(bundle: Bundle) = getResult(bundle)
    }
}
