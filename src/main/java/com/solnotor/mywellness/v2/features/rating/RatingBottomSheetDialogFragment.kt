/*
 * Builds the rating sheet in code. Send is only enabled once at least one star is chosen. Sending
 * posts the rating and comment for the event and day in the InfoBundle, and the button is disabled
 * while the request is loading. A true reply logs an analytics event, sets RESULT_CONTINUE and
 * dismisses the sheet. Any other reply shows a toast and leaves the sheet open. Cancelling sets
 * RESULT_CANCEL, and the answered flag keeps it to one result per instance.
 */
package com.solnotor.mywellness.v2.features.rating

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import analytics.Analytics
import api.ApiResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.rating.model.InfoBundle
import config.ApiConfig
import network.RequestExecutor

/**
 * Asks for a 1-5 star rating and a comment on a class, sends it (POST /calendar/events/{id}/rating) and
 * answers its opener with the fragment result [RESULT_CONTINUE] once sent, or [RESULT_CANCEL].
 */
class RatingBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Deserialized on first use from the arguments set by newInstance. If that argument is
     * missing, the cast throws.
     */
    private val info by lazy { requireArguments().getSerializable(ARG_INFO) as InfoBundle }
    /**
     * Set by answer, so the opener receives at most one result per instance.
     */
    private var answered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = (16 * resources.displayMetrics.density).toInt()
        val title = TextView(context).apply { text = getString(R.string.rating_title, info.name.orEmpty()); textSize = 18f }
        // A step of 1 keeps ratings to whole stars, so toInt() below loses nothing.
        val stars = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val comment = EditText(context).apply { setHint(R.string.rating_comment_hint) }
        // Disabled until a rating above 0 is chosen.
        val send = Button(context).apply { setText(R.string.common_continue); isEnabled = false }
        stars.setOnRatingBarChangeListener { _, rating, _ -> send.isEnabled = rating > 0 }
        send.setOnClickListener { send(stars.rating.toInt(), comment.text.toString(), send) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(title)
            // The star count is only honoured when the RatingBar's width is wrap_content, so this
            // keeps exactly 5 stars.
            addView(stars, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(comment)
            addView(send)
        }
    }

    /**
     * A new RequestExecutor is made on each send.
     */
    private fun send(rating: Int, comment: String, button: Button) {
        val api = RequestExecutor(requireContext(), ApiConfig.DEFAULT)
        val event = info.action
        api.load {
            // Example: event e1 on day D posts to "/calendar/events/e1/rating?day=D" with a body
            // of rating and comment.
            api.post<Boolean>("/calendar/events/${event.calendarEventId}/rating?day=${event.interDay}",
                mapOf("rating" to rating, "comment" to comment))
        }.observe(viewLifecycleOwner) { result ->
            button.isEnabled = result !is ApiResult.Loading
            // Loading emissions only disable the button; the outcome is handled on the next
            // emission.
            if (result is ApiResult.Loading) return@observe
            // Only a data value of exactly true counts as sent; false or null falls through to the
            // toast.
            if (result.data == true) {
                Analytics.getInstance().logEvent("classRatingSent", mapOf("source" to info.analyticsSource, "rating" to rating))
                answer(RESULT_CONTINUE)
                // The result is set before dismiss. dismiss does not call onCancel, so no cancel
                // result follows.
                dismiss()
            } else {
                // Shows the server's message if there is one, otherwise a generic error.
                Toast.makeText(requireContext(), result.message() ?: getString(R.string.common_generic_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Reached when the sheet is cancelled by back or an outside tap, not when dismiss() is
        // called.
        answer(RESULT_CANCEL)
    }

    private fun answer(key: String) {
        // Stops a second result after the first.
        if (answered) return
        answered = true
        // The result bundle is empty and the key alone carries the outcome. The opener must listen
        // on this fragment's parent fragment manager under that key.
        parentFragmentManager.setFragmentResult(key, bundleOf())
    }

    companion object {
        const val RESULT_CONTINUE = "RatingBottomSheetDialogFragment.result_action_key_continue"
        const val RESULT_CANCEL = "RatingBottomSheetDialogFragment.result_action_key_cancel"
        private const val ARG_INFO = "info"

        fun newInstance(info: InfoBundle) =
            RatingBottomSheetDialogFragment().apply { arguments = bundleOf(ARG_INFO to info) }
    }
}
