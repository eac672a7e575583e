/*
 * Maps the outcome of a rating request onto ClassRatingActivity: an error shows the error state
 * and a toast, the end of loading restores the content, and a result either shows the success
 * screen or finishes with the event.
 */
package com.solnotor.mywellness.v2.features.classes.rating

import android.app.Activity
import android.widget.Toast
import callback.LoadCallback
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.data.calendar.local.model.CalendarEvent

class RatingCallback(private val activity: ClassRatingActivity, private val event: CalendarEvent) :
    LoadCallback<Boolean> {

    override fun onError(data: Boolean?, message: String) {
        activity.binding.stateView.showError()
        Toast.makeText(activity, R.string.common_generic_error, Toast.LENGTH_SHORT).show()
    }

    override fun onLoadingFinished() {
        activity.binding.stateView.showContent()
    }

    override fun onSuccess(data: Boolean) {
        // This is set before branching, so the caller gets RESULT_OK even when the user did not
        // participate.
        activity.setResult(Activity.RESULT_OK)
        if (data) {
            activity.showSuccessScreen(event)
        } else {
            Toast.makeText(activity, R.string.class_rating_not_participated, Toast.LENGTH_SHORT)
                .show()
            activity.finishWithEvent(event)
        }
    }
}
