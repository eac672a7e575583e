/*
 * Shows a calendar of past activities covering the current month and the eleven before it. When
 * showMonth is called with a newly shown month, it updates the header and requests activities for
 * that month and its neighbours, so the adjacent months are already loading. loadedMonths makes
 * sure each month is requested only once. Tapping an activity opens the result screen that matches
 * its type, and the today button calls goToToday on the calendar.
 */
package com.solnotor.mywellness.results.features.history

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import androidx.lifecycle.ViewModelProvider
import calendar.EventDotsHelper
import com.marozzi.calgenda.view.CalgendaView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.LifestyleResultActivity
import com.solnotor.mywellness.results.features.activity.classes.ExerciseResultActivity
import com.solnotor.mywellness.results.features.activity.outdoor.OutdoorResultActivity
import com.solnotor.mywellness.user.youractivity.ResultsDetailWorkoutActivity
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import com.solnotor.mywellness.v2.utils.extension.logTag
import com.solnotor.mywellness.v2.features.shared.BaseActivity as BaseToolbarActivity
import databinding.ActivityHistoryBinding
import extensions.calendarField
import extensions.logDebug
import extensions.toFormattedString
import extensions.toIntDate
import livedata.observeResult
import utils.getAccentColor
import utils.getHeaderColor
import utils.getPrimaryColor
import viewmodel.ResultsViewModel
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoryActivity : BaseToolbarActivity() {

    private val viewModel by lazy { ViewModelProvider(this).get(ResultsViewModel::class.java) }

    private lateinit var binding: ActivityHistoryBinding

    /**
     * Both colours stay black until onCreate reads them from the theme helpers.
     */
    private var accentColor: Int = Color.BLACK

    private var primaryColor: Int = Color.BLACK

    /**
     * Keys are start.toIntDate() values for the first day of each requested month. An entry is set
     * to true when a request starts and nothing here resets it.
     */
    private val loadedMonths = SparseBooleanArray()

    /**
     * This is the month index at construction time. showMonth compares it with the shown month's
     * month field.
     */
    private val currentMonth = Calendar.getInstance()[Calendar.MONTH]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHistoryBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupToolbar(binding.toolbar, true, true, true)

        // toolbar colors
        val headerColor = getHeaderColor(this)
        binding.header.setBackgroundColor(headerColor)
        // The same accent colour styles the calendar, the month label and the today icon.
        accentColor = getAccentColor(this)
        primaryColor = getPrimaryColor(this)

        // setting background color
        binding.calendar.setHeaderColors(
            headerColor,
            accentColor,
            accentColor,
            resources.getDimensionPixelSize(R.dimen.dimen_4dp),
            1.0f
        )

        // selected month text color
        binding.monthText.setTextColor(accentColor)
        binding.todayIcon.setColorFilter(accentColor)

        // update buttons
        binding.todayButton.setOnClickListener(::onTodayClick)

        // Calendar
        val startCal = Calendar.getInstance()
        // For example, launched in June, this gives the 1st of the previous July, so the range
        // holds twelve months including the current one.
        startCal.add(Calendar.MONTH, -11)
        startCal.set(Calendar.DAY_OF_MONTH, 1)

        // The range ends at the current instant, so no later month is offered.
        val endCal = Calendar.getInstance()
        val start = startCal.time
        val end = endCal.time

        binding.calendar.setListener(object : CalgendaView.CalgendaListener {

            override fun onInitDone() {
                Log.d(this@HistoryActivity.logTag, "onInitDone")
            }

            // Every date passed to onMonthChange goes to showMonth, which triggers all of the loading.
            override fun onMonthChange(newMonth: Date) {
                Log.d(this@HistoryActivity.logTag, "onMonthChange")
                showMonth(newMonth)
            }
        })

        // activityClickListener is a property set during construction, so it already exists here
        // even though it is declared further down.
        binding.calendar.init(
            EventDotsHelper(this),
            HistoryAdapter(this, activityClickListener),
            start,
            end,
            Calendar.getInstance().firstDayOfWeek,
            listOf()
        )
    }

    private fun onTodayClick(v: View?) {
        binding.calendar.goToToday()
    }

    /**
     * Loads the shown month and its neighbours, in the order previous, current, then next.
     */
    private fun showMonth(newMonth: Date) {
        binding.monthText.text = newMonth.toFormattedString("MMMM yyyy").uppercase(Locale.getDefault())

        // month
        val isCurrentMonth = newMonth.calendarField(Calendar.MONTH) == currentMonth

        // previous
        val cal = Calendar.getInstance()
        // For example, 15 March becomes 15 February and then 1 February. prevEndCalendar copies the same
        // instant and moves to the last day, 28 or 29. Both keep newMonth's time of day.
        cal.time = newMonth
        cal.add(Calendar.MONTH, -1)
        cal[Calendar.DATE] = 1
        val prevEndCalendar = Calendar.getInstance()
        prevEndCalendar.timeInMillis = cal.timeInMillis
        prevEndCalendar[Calendar.DATE] = prevEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val prevStartDate = cal.time
        val prevEndDate = prevEndCalendar.time
        fetchActivities(prevStartDate, prevEndDate)

        // current
        val startCalendar = Calendar.getInstance()
        startCalendar.time = newMonth
        startCalendar[Calendar.DATE] = 1
        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = startCalendar.timeInMillis
        endCalendar[Calendar.DATE] = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val startDate = startCalendar.time
        val endDate = endCalendar.time
        // This is the only call that passes isCurrentMonth on to MonthLoadCallback.
        fetchActivities(startDate, endDate, isCurrentMonth)

        // next
        if (!isCurrentMonth) {
            val nextCalendar = Calendar.getInstance()
            nextCalendar.time = newMonth
            nextCalendar.add(Calendar.MONTH, 1)
            nextCalendar[Calendar.DATE] = 1
            val nextEndCalendar = Calendar.getInstance()
            nextEndCalendar.timeInMillis = nextCalendar.timeInMillis
            nextEndCalendar[Calendar.DATE] = nextEndCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val nextStartDate = nextCalendar.time
            val nextEndDate = nextEndCalendar.time
            fetchActivities(nextStartDate, nextEndDate)
        }
    }

    /**
     * Requests one month's activities unless the month is already marked in loadedMonths.
     */
    private fun fetchActivities(start: Date, end: Date, isCurrentMonth: Boolean = false) {
        val monthNumber = start.toIntDate()
        if (loadedMonths[monthNumber]) {
            logDebug("fetchActivities, start ${start.toIntDate()}, end ${end.toIntDate()}: already loaded or loading")
        } else {
            logDebug("fetchActivities, start ${start.toIntDate()}, end ${end.toIntDate()} loading")
            // The month is marked before the request starts, so a second call while it is still
            // loading is skipped too.
            loadedMonths.put(monthNumber, true)
            viewModel.getActivities(this, start, end)
                .observeResult(this, MonthLoadCallback(start, end, this, isCurrentMonth, monthNumber))
        }
    }

    /**
     * Picks the result screen from activity.type.
     */
    private val activityClickListener = object : HistoryAdapter.Listener {
        override fun onListEnd() {}
        override fun onListStart() {}
        override fun onActivityClick(activity: Activity) {
            when (activity.type) {
                Activity.Type.Workout, Activity.Type.HRWorkout -> {
                    ResultsDetailWorkoutActivity.startResults(
                        this@HistoryActivity,
                        activity.date.toIntDate(),
                        activity.id.toInt(),
                        false
                    )
                }
                // Outdoor results are opened by id alone, while the exercise and lifestyle screens
                // below also get the activity date.
                Activity.Type.GpsRunning, Activity.Type.GpsCycling -> {
                    startActivity(
                        OutdoorResultActivity.createIntent(
                            this@HistoryActivity,
                            activity.id
                        )
                    )
                }
                Activity.Type.Exercise, Activity.Type.SkillAthleticsClass -> {
                    startActivityForResult(
                        ExerciseResultActivity.createIntent(
                            this@HistoryActivity,
                            activity.id,
                            activity.date
                        ), 0x7f
                    )
                }
                Activity.Type.Lifestyle -> {
                    startActivity(
                        LifestyleResultActivity.createIntent(
                            this@HistoryActivity,
                            activity.id,
                            activity.date
                        )
                    )
                }
                else -> Log.e(this@HistoryActivity.logTag, "Unable to open activity, $activity")
            }
        }
    }

    companion object Launcher {

        /**
         * The history screen needs no extras, since it loads everything from the calendar range.
         */
        fun createIntent(context: Context) =
            Intent(context, HistoryActivity::class.java)
    }
}
