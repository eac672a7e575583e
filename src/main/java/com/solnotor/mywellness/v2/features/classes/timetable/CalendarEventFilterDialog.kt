/*
 * Builds the class filter dialog in code. It parses the current filter from the query argument and
 * collects distinct values from every class in the activity-scoped view model's loaded days. It
 * adds one check-box group per field, plus a radio group for the virtual type. Each group hands
 * back a reader closure. The readers are only called when Apply is pressed, so the new
 * CalendarEventFilter reflects the boxes as they are at that moment. The filter goes to the
 * hosting activity only if it implements Listener, and Cancel changes nothing.
 */
package com.solnotor.mywellness.v2.features.classes.timetable

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEventFilter.VirtualType
import preferences.AppPreferences
import viewmodel.CalendarEventViewModel

/**
 * Lets the member pick which classes to list: categories, trainers, levels and places of the loaded classes,
 * a chain's clubs and the class type. Apply hands the new filter to the activity's [Listener], which saves it.
 */
class CalendarEventFilterDialog : DialogFragment() {

    /**
     * Implemented by the host activity. If the activity doesn't implement it, Apply builds the
     * filter and then drops it.
     */
    interface Listener {
        fun onFilterApplied(filter: CalendarEventFilter)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A missing argument is parsed as an empty query, so the dialog can be built without a
        // prior filter.
        val current = CalendarEventFilter.fromQuery(requireArguments().getString(ARG_QUERY).orEmpty())
        // Scoped to the activity rather than this dialog, so the dialog reuses the instance the
        // activity already holds and reads the days that instance has loaded.
        val viewModel = ViewModelProvider(requireActivity()).get(CalendarEventViewModel::class.java)
        val events = viewModel.days.flatMap { it.events }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels for the side padding only; at a density of 2.0 this gives
            // 32px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, 0, padding, 0)
        }

        /** Adds a titled group of check boxes (value to label); returns what reads the checked values. */
        fun group(@StringRes title: Int, options: List<Pair<String, String>>, checked: List<String>): () -> List<String> {
            // Checked values missing from the options are appended with the value as their own
            // label, so they stay visible and can be unchecked. distinctBy keeps the first pair,
            // so an option's real label wins. Example: options [("a","Club A")] and checked
            // ["a","b"] give [("a","Club A"), ("b","b")].
            val all = (options + checked.map { it to it }).distinctBy { it.first }
            // A group with no boxes adds no header, and its reader returns an empty list.
            if (all.isNotEmpty()) content.addView(TextView(context).apply { setText(title) })
            val boxes = all.map { (value, label) ->
                CheckBox(context).apply { text = label; isChecked = value in checked; tag = value }.also(content::addView)
            }
            // The value lives in the tag, so labels such as facility names are never written back
            // into the filter.
            return { boxes.filter { it.isChecked }.map { it.tag as String } }
        }

        // Null values are dropped, and each remaining distinct value becomes its own label, in
        // natural String order.
        fun values(pick: (CalendarEvent) -> String?) =
            events.mapNotNull(pick).distinct().sorted().map { it to it }

        val categories = group(R.string.class_filter_categories, values { it.category }, current.categories())
        val trainers = group(R.string.class_filter_trainers, values { it.trainer }, current.trainers())
        val levels = group(R.string.class_filter_levels, values { it.level }, current.levels())
        val places = group(R.string.class_filter_places, values { it.place }, current.places())
        // Facility options are only listed for a chain. Otherwise only facility ids already in the
        // filter appear, labelled by their id.
        val facilities = group(
            R.string.class_filter_facilities,
            if (AppPreferences.isChain()) viewModel.facilities().map { it.id to it.name } else emptyList(),
            current.facilities()
        )
        content.addView(TextView(context).apply { setText(R.string.class_filter_virtual) })
        // mapOf keeps insertion order, so the buttons appear as All, Virtual, In club. Each
        // button's id is its type's ordinal + 1; check() and the Apply lookup both rely on that
        // mapping.
        val types = mapOf(
            VirtualType.All to R.string.class_filter_virtual_all, VirtualType.Virtual to R.string.class_filter_virtual_virtual,
            VirtualType.InClub to R.string.class_filter_virtual_in_club
        ).map { (type, label) -> type to RadioButton(context).apply { setText(label); id = type.ordinal + 1 } }
        val typeGroup = RadioGroup(context).apply {
            types.forEach { addView(it.second) }
            // Selects the current type. For example, a type with ordinal 2 checks the button with
            // id 3.
            check(current.virtualType().ordinal + 1)
        }
        content.addView(typeGroup)

        // On Apply, the readers are called and displayName is carried over unchanged. A radio
        // button is checked from creation and tapping cannot clear a radio group, so first()
        // always finds a match.
        return AlertDialog.Builder(context)
            .setTitle(R.string.class_filter_title)
            .setView(ScrollView(context).apply { addView(content) })
            .setPositiveButton(R.string.class_filter_apply) { _, _ ->
                val filter = CalendarEventFilter(
                    current.displayName(), categories(), trainers(), levels(), places(), facilities(),
                    types.first { it.second.id == typeGroup.checkedRadioButtonId }.first
                )
                (activity as? Listener)?.onFilterApplied(filter)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    /**
     * newInstance keeps the query in the fragment arguments, so it survives recreation of the
     * dialog.
     */
    companion object {
        private const val ARG_QUERY = "query"

        /** The dialog showing the filter [query] (CalendarEventFilter.searchQuery). */
        fun newInstance(query: String) = CalendarEventFilterDialog().apply { arguments = bundleOf(ARG_QUERY to query) }
    }
}
