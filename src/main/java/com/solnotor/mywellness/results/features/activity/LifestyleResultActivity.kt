/*
 * Shows one lifestyle result. The id and date come from the launch Intent that createIntent
 * builds. The user profile and that day's activity are loaded together. When both arrive, the
 * screen shows the activity's name, image, date and time, and one row per physical property in the
 * profile's measurement system. A missing extra, a load error or a null activity shows the error
 * state, and showLoading and showContent switch between the loading view and the container.
 */
package com.solnotor.mywellness.results.features.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import appbar.ToolbarScrollListener as AppBarOffsetListener
import callback.LoadCallback
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.results.features.activity.shared.widget.PhysicalPropertyItemView
import com.solnotor.mywellness.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.data.user.local.model.result.Activity
import com.solnotor.mywellness.v2.features.shared.BaseActivity as BaseToolbarActivity
import databinding.ActivityLifestyleResultBinding
import formatters.DateFormatter.formatDate
import formatters.DateFormatter.formatTime
import extensions.makeHidden
import extensions.makeVisible
import extensions.toIntDate
import livedata.LiveDataObserver
import livedata.observeResult
import utils.ImageLoader
import utils.getHeaderColor
import viewmodel.ResultsViewModel
import java.util.Date

class LifestyleResultActivity : BaseToolbarActivity() {

    private val viewModel by lazy { ViewModelProvider(this).get(ResultsViewModel::class.java) }

    private lateinit var binding: ActivityLifestyleResultBinding

    private var appBarListener: AppBarOffsetListener? = null

    /**
     * Holds the activity from the latest successful load. bindActivity reads it, and a null value
     * sends the screen to showLoadError.
     */
    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLifestyleResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.setTitle("")
        binding.collapsingToolbar.setTitle("")

        // The header colour, the title view and the toolbar all go to one listener, which is also
        // kept in appBarListener.
        val listener = AppBarOffsetListener(
            this,
            getHeaderColor(this),
            contentViews = listOf(binding.titleText),
            toolbar = binding.toolbar
        )
        appBarListener = listener
        binding.appBar.addOnOffsetChangedListener(listener)

        // Without an id no load is started, so the screen stays in the error state.
        val id = intent.extras?.getString(EXTRA_ID)
        if (id == null) {
            showLoadError()
            return
        }
        val extras = intent.extras
        if (extras == null) {
            showLoadError()
            return
        }
        // createIntent stores the date as epoch milliseconds. Bundle.getLong returns 0 when the
        // key is missing, which would give the epoch.
        val date = Date(extras.getLong(EXTRA_DATE))

        // The profile is loaded alongside the activity because bindActivity needs its measurement
        // system to format property values.
        LiveDataObserver.combine(
            viewModel.getUserProfile(this),
            viewModel.getActivity(this, id, date.toIntDate())
        ).observeResult(this, object : LoadCallback<Pair<UserProfile, Activity?>> {

            override fun onError(data: Pair<UserProfile, Activity?>?, message: String) {
                showLoadError()
            }

            override fun onLoading() {
                showLoading()
            }

            // data.second may be null, and bindActivity routes that case to the error state.
            override fun onSuccess(data: Pair<UserProfile, Activity?>) {
                activity = data.second
                bindActivity(data.first.measurementSystem)
            }
        })
    }

    private fun bindActivity(system: MeasurementSystemTypes) {
        activity?.also {
            showContent()
            supportActionBar?.setTitle(it.name)

            binding.titleText.text = it.name
            // With an empty URL no load is attempted, so the image view keeps whatever the layout
            // gives it.
            if (it.imageUrl.isNotEmpty())
                binding.imageClass.run {
                    ImageLoader.load(this, it.imageUrl, ImageLoadCallback(this@LifestyleResultActivity, this))
                }

            // The date_at string gets the formatted day first and the time second, both taken from
            // the same it.date.
            binding.dateText.text = String.format(
                getString(R.string.date_at),
                formatDate(this, it.date),
                formatTime(it.date.time)
            )

            // physical properties
            it.physicalProperties.forEach { item ->
                binding.propertiesContainer.addView(PhysicalPropertyItemView(this).apply {
                    // Rows are appended in the order of physicalProperties, and each one is bound
                    // with the profile's measurement system.
                    this.bind(item, system)
                }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

        } ?: showLoadError()
    }

    private fun showLoading() {
        binding.container.makeHidden()
        binding.loadingView.makeVisible()
    }

    private fun showContent() {
        binding.container.makeVisible()
        binding.loadingView.makeHidden()
    }

    /**
     * Only createIntent writes EXTRA_ID and EXTRA_DATE, so any caller must go through it for
     * onCreate to find both extras.
     */
    companion object Launcher {
        private const val EXTRA_ID = "id"
        private const val EXTRA_DATE = "date"

        fun createIntent(context: Context, id: String, date: Date) =
            Intent(context, LifestyleResultActivity::class.java)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_DATE, date.time)
    }
}
