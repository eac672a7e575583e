/*
 * Shows a rating form for the CalendarEvent passed as a Serializable extra. The header shows the
 * class's date and trainer, and the form has a rating bar and a comment field. Send shows loading,
 * submits through CalendarEventViewModel and hands the answer to RatingCallback together with this
 * activity. showSuccessScreen swaps the form for a success view, and finishWithEvent returns the
 * rated event to the caller.
 */
package com.solnotor.mywellness.v2.features.classes.rating

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import databinding.ActivityClassRatingBinding
import extensions.hide
import extensions.show
import formatters.DateFormatter
import viewmodel.CalendarEventViewModel

/** Rates a class the member took: 1-5 stars and a comment; [RatingCallback] handles the answer. */
class ClassRatingActivity : BaseActivity() {

    lateinit var binding: ActivityClassRatingBinding
    /**
     * Lazy, so the ViewModel is fetched on first use, after the activity is attached.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(CalendarEventViewModel::class.java) }

    @Suppress("DEPRECATION")
    private val event by lazy { intent.getSerializableExtra(EXTRA_EVENT) as CalendarEvent }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityClassRatingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true)
        supportActionBar?.title = event.name
        // A missing date or trainer is dropped, so the header can show both joined by " · " or
        // just one of them.
        binding.classInfo.text = listOfNotNull(event.date?.let { DateFormatter.format(it, "EEEE d MMMM, HH:mm") }, event.trainer)
            .joinToString(" · ")
        // Send is enabled only while the rating is above zero.
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ -> binding.sendButton.isEnabled = rating > 0 }
        binding.sendButton.setOnClickListener {
            binding.stateView.showLoading()
            // The rating is truncated to an Int, e.g. 3.5 stars sends 3; each tap starts a new
            // request with its own observer.
            viewModel.rateClass(this, event, binding.ratingBar.rating.toInt(), binding.comment.text.toString())
                .observe(this, RatingCallback(this, event))
        }
        binding.doneButton.setOnClickListener { finish() }
    }

    fun showSuccessScreen(event: CalendarEvent) {
        binding.ratingForm.hide()
        binding.successText.text = getString(R.string.class_rating_success, event.name.orEmpty())
        binding.successView.show()
    }

    /** Closes with OK, handing back the rated [event]. */
    fun finishWithEvent(event: CalendarEvent) {
        // The event goes back under the same EXTRA_EVENT key it arrived with.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_EVENT, event))
        finish()
    }

    companion object {
        const val EXTRA_EVENT = "event"

        fun newIntent(context: Context, event: CalendarEvent): Intent =
            Intent(context, ClassRatingActivity::class.java).putExtra(EXTRA_EVENT, event)
    }
}
