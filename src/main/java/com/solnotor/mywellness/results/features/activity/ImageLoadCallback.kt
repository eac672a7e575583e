package com.solnotor.mywellness.results.features.activity

import android.app.Activity
import android.view.View
import com.squareup.picasso.Callback

/** Shows the image view once its image has loaded, unless the screen is closing. */
class ImageLoadCallback(private val activity: Activity, private val view: View) : Callback {
    override fun onSuccess() {
        if (!activity.isFinishing) view.visibility = View.VISIBLE
    }

    override fun onError() {}
}
