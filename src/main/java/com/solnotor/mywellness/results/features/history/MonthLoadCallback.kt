package com.solnotor.mywellness.results.features.history

import callback.LoadCallback
import com.marozzi.calgenda.view.CalgendaView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import extensions.logDebug
import java.util.Date

/** Puts one month's activities on the history calendar (going back to today when it is the current month). */
class MonthLoadCallback(
    private val start: Date,
    private val end: Date,
    private val activity: HistoryActivity,
    private val isCurrentMonth: Boolean,
    private val monthNumber: Int
) : LoadCallback<List<Activity>> {

    override fun onSuccess(data: List<Activity>) {
        logDebug("month $monthNumber ($start - $end): ${data.size} activities")
        activity.findViewById<CalgendaView>(R.id.calendar).addEvents(data, isCurrentMonth)
    }

    override fun onError(data: List<Activity>?, message: String) {
        activity.showError(message)
    }
}
