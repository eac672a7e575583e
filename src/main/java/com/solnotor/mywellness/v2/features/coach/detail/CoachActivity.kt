/*
 * Loads a coach's details by the id passed in the intent and fills the shared coach layout. The
 * toolbar title shows the name, the text shows the mobile number, and the picture shows the
 * profile image. A failure switches to the error state instead.
 */
package com.solnotor.mywellness.v2.features.coach.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import callback.LoadCallback
import coachdetails.CoachDetails
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import utils.ImageLoader
import viewmodel.CoachViewModel

/** A coach's name, phone number and picture. */
class CoachActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coach_screen)
        setupToolbar(findViewById(R.id.toolbar), true)
        val image = findViewById<ImageView>(R.id.coachScreenImage)
        val text = findViewById<TextView>(R.id.coachScreenText)
        // A missing extra is sent as an empty id.
        ViewModelProvider(this)[CoachViewModel::class.java]
            .loadCoachDetails(this, intent.getStringExtra(KEY_COACH_ID).orEmpty())
            .observe(this, object : LoadCallback<CoachDetails> {
                override fun onSuccess(data: CoachDetails) {
                    val user = data.user
                    // Null name parts are skipped. If both are null, the title is an empty string.
                    title = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
                    text.text = user?.mobilePhoneNumber.orEmpty()
                    // The image view is only made visible after a successful load.
                    image.visibility = View.VISIBLE
                    ImageLoader.loadProfileImage(image, user?.pictureUrl, R.drawable.user_1)
                }

                override fun onError(data: CoachDetails?, message: String) = showErrorState()
            })
    }

    companion object {
        private const val KEY_COACH_ID = "coachId"

        fun newIntent(context: Context, coachId: String) =
            Intent(context, CoachActivity::class.java).putExtra(KEY_COACH_ID, coachId)
    }
}
