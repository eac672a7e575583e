/*
 * Shows a race result as a single padded TextView, filled from a string resource with the race id
 * taken from the extras. createIntent builds the Intent that carries that id.
 */
package com.solnotor.mywellness.user.youractivity.races

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.shared.BaseActivity

/** The result of one race, by its id. */
class RaceResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            // Padding is 32 raw pixels, not converted from dp.
            setPadding(32, 32, 32, 32)
            text = getString(R.string.race_result_text, intent.getStringExtra(RACE_ID))
        })
    }

    companion object {
        private const val RACE_ID = "args_race_id"

        @JvmStatic fun createIntent(raceId: String, context: Context): Intent =
            Intent(context, RaceResultActivity::class.java).putExtra(RACE_ID, raceId)
    }
}
