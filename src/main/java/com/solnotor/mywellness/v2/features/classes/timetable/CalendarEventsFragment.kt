package com.solnotor.mywellness.v2.features.classes.timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import callback.LoadCallback
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.features.classes.rating.ClassRatingActivity
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import formatters.DateFormatter
import viewmodel.CalendarEventViewModel
import java.util.Date

/** One day of the timetable: the facility's classes that meet the filter query; a tap on a past class rates it. */
class CalendarEventsFragment : Fragment() {

    private val viewModel by lazy { ViewModelProvider(this).get(CalendarEventViewModel::class.java) }
    private lateinit var adapter: ArrayAdapter<CalendarEvent>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.classes_day_page, container, false).also { view ->
            adapter = EventAdapter()
            view.findViewById<ListView>(R.id.list).run {
                adapter = this@CalendarEventsFragment.adapter
                setOnItemClickListener { _, _, position, _ -> open(this@CalendarEventsFragment.adapter.getItem(position)!!) }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = refresh()

    /** Loads the day's classes again. */
    fun refresh() {
        val view = view ?: return
        val args = requireArguments()
        viewModel.loadClasses(this, args.getString(ARG_FACILITY).orEmpty(), args.getString(ARG_QUERY).orEmpty(), Date(args.getLong(ARG_DATE)))
            .observe(viewLifecycleOwner, object : LoadCallback<List<CalendarEvent>> {
                override fun onSuccess(data: List<CalendarEvent>) {
                    adapter.clear()
                    adapter.addAll(data)
                    view.findViewById<ListView>(R.id.list).emptyView = view.findViewById(R.id.classes_empty)
                }

                override fun onError(data: List<CalendarEvent>?, message: String) {
                    (activity as? BaseActivity)?.showError()
                }
            })
    }

    private fun open(event: CalendarEvent) {
        if ((event.endDate ?: event.date)?.before(Date()) != true) return
        @Suppress("DEPRECATION")
        requireActivity().startActivityForResult(ClassRatingActivity.newIntent(requireContext(), event), REQUEST_RATING)
    }

    private inner class EventAdapter :
        ArrayAdapter<CalendarEvent>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            super.getView(position, convertView, parent).apply {
                val event = getItem(position)!!
                val times = listOfNotNull(event.date, event.endDate).joinToString("–") { DateFormatter.formatTime(it.time) }
                findViewById<TextView>(android.R.id.text1).text = "$times  ${event.name.orEmpty()}"
                findViewById<TextView>(android.R.id.text2).text = listOfNotNull(
                    event.category, event.trainer, event.place, getString(R.string.class_virtual).takeIf { event.isLive }
                ).joinToString(" · ")
            }
    }

    companion object {
        /** The request code of the rating screen; its OK result refreshes the live pages. */
        const val REQUEST_RATING = 112
        private const val ARG_FACILITY = "facilityId"
        private const val ARG_QUERY = "query"
        private const val ARG_DATE = "date"

        fun newInstance(facilityId: String, query: String, date: Date) = CalendarEventsFragment().apply {
            arguments = bundleOf(ARG_FACILITY to facilityId, ARG_QUERY to query, ARG_DATE to date.time)
        }
    }
}
