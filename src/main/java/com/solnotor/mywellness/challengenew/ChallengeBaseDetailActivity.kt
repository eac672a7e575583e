/*
 * Shows the detail screen of one challenge. onCreate reads the challenge id and the joined and
 * closed flags from the Intent and shows a fullscreen loader. It waits for both the user profile
 * and the "join_challenge" feature flag, then requests the challenge details through the work
 * helper. When the details arrive, they are stored in shared fields (challenge, individualData,
 * teamData, standings). The header, countdown, join button, participant stats and prizes are then
 * built from those fields, and follow-up ranking requests fill the standings views. Join and leave
 * actions run network, privacy and feature checks, send a request, and open the home screen on
 * success.
 */
package com.solnotor.mywellness.challengenew

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.serte.backgroundfetch.StatusType
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.solnotor.mywellness.challengenew.prizes.ChallengePrizeDetailsActivity
import com.solnotor.mywellness.challengenew.prizes.ChallengePrizesActivity
import com.solnotor.mywellness.challengenew.widget.ChallengeStandingsListener
import com.solnotor.mywellness.dialogs.MwAlertDialog
import com.solnotor.mywellness.dialogs.MwLoadingDialogFullscreen
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import com.solnotor.mywellness.sdk.android.challenges.model.ChallengeParticipantsTypes
import com.solnotor.mywellness.sdk.android.challenges.model.ChallengeStandings
import com.solnotor.mywellness.sdk.android.challenges.model.IndividualChallengeData
import com.solnotor.mywellness.sdk.android.challenges.model.Prize
import com.solnotor.mywellness.sdk.android.challenges.model.TeamChallengeData
import com.solnotor.mywellness.sdk.android.challenges.model.TeamEntry
import com.solnotor.mywellness.support.AppBarLayoutListener
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import com.solnotor.mywellness.v2.data.user.local.model.UserProfile
import com.solnotor.mywellness.v2.features.home.HomeActivity
import com.solnotor.sdk.theme.widget.SolnotorImageView
import com.solnotor.sdk.theme.widget.SolnotorTextView
import databinding.ChallengeBaseDetailBinding
import config.ApiConfig
import utils.ImageLoader
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import livedata.LiveDataObserver
import network.RequestExecutor
import notifications.ChallengeNotifications
import preferences.AppPreferences
import repository.ChallengeRepository
import request.ApiResponse
import request.ChallengeJoinRequest
import request.ChallengeLeaveRequest
import callback.LoadCallback
import store.PrizeStore
import theme.ThemeUtils
import ui.UiUtils
import utils.ChallengeDateFormatter
import utils.DimensionUtils
import work.ChallengeWorkHelper

/**
 * Passes itself as the ChallengeStandingsListener to the team standings views and the individual
 * standings view when it binds them.
 */
open class ChallengeBaseDetailActivity : BaseActivity(), ChallengeStandingsListener {

    /**
     * Inflated in onCreate before anything else touches a view, so every other method can use it
     * without a null check.
     */
    private lateinit var binding: ChallengeBaseDetailBinding
    /**
     * Runs every network request of this screen and delivers results to the callbacks; onPause and
     * onResume forward to it.
     */
    private lateinit var mWorkHelper: ChallengeWorkHelper
    /**
     * Becomes an empty string when the Intent has no id extra, because of orEmpty().
     */
    private lateinit var mChallengeId: String
    /**
     * Set only in onCreate from the Intent. It controls the leave menu item, the join button, the
     * countdown, the participant stats and which standings are requested.
     */
    private var isJoined: Boolean = false
    /**
     * Set only in onCreate. It selects team-based ids and prize data from teamData, and the
     * "ended" state of the stats block.
     */
    private var isClosed: Boolean = false

    /**
     * Null until the detail request succeeds; all bind and update methods read it afterwards,
     * mostly with safe calls.
     */
    private var challenge: Challenge? = null
    private var individualData: IndividualChallengeData? = null
    private var teamData: TeamChallengeData? = null
    private var standings: ChallengeStandings? = null

    /**
     * Holds the result of the "join_challenge" feature flag from the combined load;
     * setupJoinButton shows the join button only when it is true.
     */
    private var isMember: Boolean = false
    /**
     * Filled by the combined load. A null profile counts as non-public in onJoinClicked, so the
     * privacy warning is shown.
     */
    private var userProfile: UserProfile? = null

    /**
     * Set in onCreateOptionsMenu. The scroll listener retints its icon, and safe calls cover
     * scroll events that happen before the menu exists.
     */
    private var challengeMenuItem: MenuItem? = null
    /**
     * Keeps the header image target referenced from the activity for as long as the activity
     * exists.
     */
    private var headerTarget: Target? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChallengeBaseDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The toolbar can only be set up after setContentView, because it comes from the inflated
        // binding.
        setupToolbar(binding.toolbar, true, true, true)

        mWorkHelper = ChallengeWorkHelper(this)

        // Read input fields from Intent
        mChallengeId = intent.getStringExtra(ARGS_CHALLENGE_ID).orEmpty()
        // Both flags default to false, which treats a missing extra as a challenge that is not
        // joined and still open.
        isJoined = intent.getBooleanExtra(ARGS_IS_JOINED, false)
        isClosed = intent.getBooleanExtra(ARGS_IS_CLOSED, false)

        // Show loading
        showLoadingFullscreen()

        // Installs the status bar and toolbar fade before data arrives, so the header looks right
        // while loading.
        setupToolbarScrollBehavior()

        // Start with empty title
        binding.toolbar.title = ""
        // The title stays empty until the scroll listener sets the challenge name at 90 percent
        // collapse.
        supportActionBar?.setTitle("")

        // Built from the application context, so the repository does not hold this activity.
        val repository = ChallengeRepository(
            applicationContext,
            UserStorage(applicationContext),
            RequestExecutor(applicationContext, ApiConfig.DEFAULT)
        )
        // The callback fires only once both the profile and the feature flag are available. This
        // ensures userProfile and isMember are set before the detail request, and therefore before
        // setupJoinButton and the join flow read them.
        LiveDataObserver
            .combine(
                repository.getUserProfile(false),
                repository.isFeatureEnabled(
                    AppPreferences.SELECTED_FACILITY_ID,
                    "join_challenge"
                )
            )
            .observe(this, object : LoadCallback<Pair<UserProfile, Boolean>> {

                override fun onSuccess(data: Pair<UserProfile, Boolean>) {
                    userProfile = data.first
                    isMember = data.second
                    // The detail request is issued only from here, so a failed profile or flag
                    // load means no challenge data is ever loaded.
                    requestChallengeDetail()
                }

                override fun onError(data: Pair<UserProfile, Boolean>?, message: String) {
                    // The loader is still hidden on failure, leaving an empty screen behind the
                    // generic error.
                    showGenericError()
                    hideLoading()
                }
            })
    }

    private fun showLoadingFullscreen() {
        // Uses the Default style with no extra argument; it pairs with hideLoading, not with
        // hideLoadingDialog.
        MwLoadingDialogFullscreen.show(
            supportFragmentManager,
            MwLoadingDialogFullscreen.Style.Default,
            null
        )
    }

    /**
     * Can run several times per load (after the detail response and again after the individual
     * standings response); each call schedules its own delayed dismiss.
     */
    override fun hideLoading() {
        // The dismissal is delayed 200 ms on a new Timer thread, which ends after it.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                MwLoadingDialogFullscreen.dismiss(this@ChallengeBaseDetailActivity)
                // Cancelling the timer inside its only task stops the timer's background thread
                // once the dismiss has been issued.
                timer.cancel()
            }
        }, 200)
    }

    /**
     * Expects the challenge field to be set. With a null challenge, the texts become null and no
     * image is loaded.
     */
    fun bindChallengeDetails() {
        // Header
        binding.challengeName.text = challenge?.name
        binding.challengeSubtitle.text = challenge?.subtitle
        binding.startDateText.text = ChallengeDateFormatter.formatStartDate(challenge)
        binding.endDateText.text = ChallengeDateFormatter.formatEndDate(challenge)
        updateChallengeType()

        //Header Image
        challenge?.imageUrl?.let { url ->
            val originalLandscapeImageUrl = url.substring(0, url.length - 4)
            val imageUrl = originalLandscapeImageUrl + "_large.jpg"

            // Both the placeholder and the error drawable are the workout placeholder. Loading
            // goes into the target, not straight into the view.
            Picasso.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.place_holder_workout)
                .error(R.drawable.place_holder_workout)
                .into(object : Target {
                    // Replaces whatever is in the header with the large bitmap once it arrives.
                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        binding.headerImage.setImageBitmap(bitmap)
                    }

                    // On failure, the header keeps the image loaded by onPrepareLoad from the
                    // original URL.
                    override fun onBitmapFailed(errorDrawable: Drawable) {
                        // Do nothing
                    }

                    // While the large image is loading, the original-size image is loaded directly
                    // into the header as an interim picture.
                    override fun onPrepareLoad(placeholderDrawable: Drawable) {
                        Picasso.with(this@ChallengeBaseDetailActivity)
                            .load(url)
                            .into(binding.headerImage)
                    }
                }.also { headerTarget = it }) // Picasso holds a target weakly
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_challenge_detail, menu)

        challengeMenuItem = menu.findItem(R.id.challenge_menu)
        // The leave option is visible only for a joined challenge that is not closed. The menu is
        // built once, so this uses the Intent flags only.
        challengeMenuItem?.subMenu?.findItem(R.id.leave_challenge)?.isVisible = isJoined && !isClosed

        // Set menu item tint color by default
        challengeMenuItem?.icon?.setTint(androidx.core.content.ContextCompat.getColor(this, R.color.accent_colour))

        // Delegates to the base class, so its return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.detail -> {
                val intent = Intent(this, AboutChallengeActivity::class.java).apply {
                    // Sends the rule flags as a positional boolean array. The description is added
                    // only when the challenge has one.
                    putExtra("args_challenge_rules", buildChallengeRules())
                    challenge?.description?.let { putExtra("args_challenge_description", it) }
                }
                Analytics.getInstance().logEvent("challengeRules")
                startActivity(intent)
                true
            }

            R.id.leave_challenge -> {
                onLeaveClicked()
                true
            }

            else -> {
                // Items not handled here go to the base activity.
                return super.onOptionsItemSelected(item)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // Forwarded so the work helper follows the activity's lifecycle while requests are
        // pending.
        mWorkHelper.pause()
    }

    override fun onResume() {
        super.onResume()
        mWorkHelper.resume()
    }

    // region ===== data loading =====

    private fun requestChallengeDetail() {
        // Sends the id and both Intent flags in one request. The response carries the challenge,
        // the user's individual and team data, and the standings.
        mWorkHelper.execute(
            ChallengeStandingsRequest(
                mChallengeId,
                isJoined,
                isClosed
            )
        ) { result ->
            Log.d("MyWellnessApp", "TAG= ${result.tag} Result=${result.data}")
            // Both paths hide the loading screen; team and joined challenges request no individual
            // standings, so it is hidden here too.
            if (result.status.type == StatusType.NO_ERRORS) {
                // A null data or a response with hasError falls through to the error branch below,
                // like a non-success status.
                val info = result.data as ChallengeStandingsRequest.ChallengeDetailResponse?
                if (info != null && !info.hasError) {
                    // All four fields are copied before any bind or update call, because those
                    // methods read the fields rather than the response.
                    challenge = info.challenge
                    individualData = info.individualData
                    teamData = info.teamData
                    standings = info.standings

                    bindChallengeDetails()

                    val currentDate = Date()
                    val challengeStart = challenge?.startDate

                    // Individual standings appear when the user has not joined, or has joined and
                    // the start is still in the future. For example, a joined individual challenge
                    // that started yesterday matches neither branch, so no ranking is requested.
                    if (challenge?.participantsType == ChallengeParticipantsTypes.Individual &&
                        (!isJoined || (isJoined && challengeStart != null && challengeStart.after(currentDate)))
                    ) {
                        binding.individualStandingsContainer.visibility = View.VISIBLE
                        binding.participantsView.visibility = View.VISIBLE

                        // Asks for the top five participants. Its callback fills participantsView
                        // and calls hideLoading again.
                        requestStandings()
                        binding.participantsView.setOnClickListener(this::onStandingsClick)
                    } else if (challenge?.participantsType == ChallengeParticipantsTypes.Team) {
                        // Team challenges always request team standings, whatever the joined
                        // state.
                        requestTeamStandings()
                    }

                    teamData?.let {
                        // The claim dialog is considered only when teamData reports prizes;
                        // showPrizeClaimDialog applies the remaining checks.
                        if (it.hasPrizes) {
                            showPrizeClaimDialog()
                        }
                    }

                    // These updates read the fields set above. updatePrizesSection may start
                    // another ranking request.
                    setupJoinButton()
                    updateCountdown()
                    updateParticipantStatus()
                    updatePrizesSection()
                    hideLoading()
                    return@execute
                }
            }
            // Reached on a non-success status, a null response or a response with hasError; errors
            // is null when no response object came back.
            val response = result.data as ChallengeStandingsRequest.ChallengeDetailResponse?
            showErrors(response?.errors)
            hideLoading()
        }
    }

    //region Standings
    private fun onStandingsClick(view: View) {
        // Opens the full individual standings, passing the loaded challenge and the joined flag.
        val intent =
            ChallengeStandingsIndividualActivity.createIntent(this@ChallengeBaseDetailActivity, challenge, isJoined)
        startActivity(intent)
    }

    private fun requestStandings() {
        // Uses the Intent id and asks for page 1 with five entries, matching the preview size of
        // participantsView.
        mWorkHelper.execute(
            ChallengeRankingRequest(
                challengeId = mChallengeId,
                page = 1,
                size = 5
            )
        ) { result ->
            Log.d("MyWellnessApp", "ChallengeStandings TAG= ${result.tag} Result=${result.data}")
            val response = result.data as ChallengeRankingRequest.ChallengeRankingResponse?
            if (result.status.type == StatusType.NO_ERRORS && response != null && !response.hasError) {
                // Only the picture URLs of the returned participants are used; a missing ranking
                // or participant list skips the pictures.
                val participantPictureList =
                    response.ranking?.participants?.map { it.pictureUrl }
                if (participantPictureList != null) {
                    binding.participantsView.setParticipantsPictures(participantPictureList)
                }

                // Binds the total count from the challenge, falling back to 0, plus whether the
                // user has individual data.
                binding.participantsView.bind(
                    challenge?.participantsCount ?: 0,
                    individualData != null
                )
            } else {
                showErrors(response?.errors)
            }
            // Runs on both success and failure, after the errors have been shown.
            hideLoading()
        }
    }

    //endregion

    //region Team Standings
    private fun requestTeamStandings() {
        // Uses the id from the loaded challenge rather than mChallengeId. Five teams are
        // requested.
        mWorkHelper.execute(
            ChallengeRankingRequest(
                challengeId = challenge?.id,
                page = 1,
                size = 5
            )
        ) { result ->
            if (result.status.type == StatusType.NO_ERRORS) {
                val response = result.data as ChallengeRankingRequest.ChallengeRankingResponse?
                if (response != null && !response.hasError) {
                    response.ranking?.let { standings ->
                        val teamId: String? = if (isClosed)
                            teamData?.teamId
                        else
                            individualData?.teamId

                        val currentDate = Date()
                        val challengeStart = challenge?.startDate

                        // Logic to show the rank Bottom or Top
                        if ((individualData == null && teamData == null) || (challengeStart != null && challengeStart.after(currentDate))) {
                            binding.teamStandingsTop.visibility = View.VISIBLE
                            binding.teamStandingsTop.bind(
                                challenge!!,
                                teamId,
                                standings.teams,
                                this@ChallengeBaseDetailActivity
                            )
                        } else {
                            binding.teamStandingsBottom.visibility = View.VISIBLE
                            binding.teamStandingsBottom.bind(
                                challenge!!,
                                teamId,
                                standings.teams,
                                this@ChallengeBaseDetailActivity
                            )
                        }
                    }
                    // A success with no ranking shows nothing and no error. This callback never
                    // calls hideLoading.
                    return@execute
                }
            }
            val response = result.data as ChallengeRankingRequest.ChallengeRankingResponse?
            showErrors(response?.errors)
        }
    }
    //endregion

    //region Footer

    private fun updateCountdown() {
        // Shows a countdown to the start before the challenge begins. While it runs, it shows the
        // time left only for users who have not joined. In every other case it is hidden.
        val currentDate = Date()
        val challengeStart = challenge?.startDate

        if (challengeStart != null && challengeStart.after(currentDate)) {
            binding.countdownView.visibility = View.VISIBLE
            binding.countdownView.setTitle(resources.getString(R.string.challenge_countdown_start))
        } else {
            val challengeEnd = challenge?.endDate

            // Hides the view when the start is missing or not yet past, the end is missing or
            // already past, or the user has joined.
            if (challengeStart == null || !challengeStart.before(currentDate) ||
                challengeEnd == null || !challengeEnd.after(currentDate) || isJoined
            ) {
                binding.countdownView.visibility = View.GONE
                return
            }
            binding.countdownView.visibility = View.VISIBLE
            binding.countdownView.setTitle(resources.getString(R.string.challenge_countdown_timeLeft))
        }

        // Counts down to the end once the start is past, otherwise to the start. For example, a
        // future start passes its epoch milliseconds as a string to setDigit.
        val countdownTargetDate = if (challengeStart < currentDate) {
            challenge?.endDate?.time
        } else {
            challenge?.startDate?.time
        }
        binding.countdownView.setDigit(
            countdownTargetDate.toString()
        )
    }

    private fun setupJoinButton() {
        // Nothing happens for joined users or non-members, so the container keeps its layout
        // visibility.
        if (!isJoined && isMember) {
            binding.joinContainer.visibility = View.VISIBLE
            binding.joinButton.visibility = View.VISIBLE

            // Individual challenges join directly. Any other type opens team selection, because
            // joining there means picking a team.
            if (challenge?.participantsType == ChallengeParticipantsTypes.Individual) {
                binding.joinButton.text = getString(R.string.challenge_join)
                binding.joinButton.setOnClickListener(this::onJoinButtonClick)
            } else {
                binding.joinButton.text = getString(R.string.challenge_select_team)
                binding.joinButton.setOnClickListener(this::onChooseTeamClick)
            }
        }
    }


    /**
     * Adapts onJoinClicked to the View click listener signature.
     */
    private fun onJoinButtonClick(view: View) = onJoinClicked()

    private fun onChooseTeamClick(view: View) {
        Analytics.getInstance().logEvent("challengeChoiceTeam")
        // Opens the team standings with no preselected value, so the user can choose a team.
        val intent = ChallengeStandingsTeamActivity.createIntent(this, challenge, null)
        startActivity(intent)
    }
    //endregion

    // region Participant Status & Prizes

    private fun updateParticipantStatus() {
        // Users who have not joined never see the stats block; it keeps its layout visibility.
        if (!isJoined) return

        val currentDate = Date()
        val challengeStart = challenge?.startDate

        // Shows the days-left string without its first three characters.
        binding.statsLayout.daysLeftText.text =
            getString(R.string.challenge_days_left).substring(3)

        when {
            // Challenge in progress
            challengeStart != null && challengeStart.before(currentDate) && !isClosed -> {
                binding.statsLayout.root.visibility = View.VISIBLE

                val position: Int
                val trend: Int
                val score: String
                val currentStandings = standings
                // Fresh standings take priority over the ranking embedded in individualData.
                if (currentStandings != null) {
                    // The standings type picks the individual or the team sub-record for all three
                    // values, so they always come from the same record.
                    position = if (currentStandings.participantsType == ChallengeParticipantsTypes.Individual)
                        currentStandings.individual.position
                    else currentStandings.team.position
                    trend = if (currentStandings.participantsType == ChallengeParticipantsTypes.Individual)
                        currentStandings.individual.trend
                    else currentStandings.team.trend
                    score = if (currentStandings.participantsType == ChallengeParticipantsTypes.Individual)
                        currentStandings.individual.counterDisplayValue
                    else currentStandings.team.counterDisplayValue
                } else {
                    // Without standings, the ranking inside individualData is used, with 0, 0 and
                    // an empty score when it is missing.
                    position = individualData?.ranking?.position ?: 0
                    trend = individualData?.ranking?.trend ?: 0
                    score = individualData?.counterDisplayValue ?: ""
                }

                // scoreText shows the position and positionText shows the challenge's days left.
                binding.statsLayout.scoreText.text = position.toString()
                binding.statsLayout.positionText.text = challenge?.daysLeft.toString()

                // For example, a trend of 3 maps to state 1 and shows the up icon.
                updatePositionIcon(getPositionIconState(trend))

                // This branch needs individualData to be present; the !! throws when it is null.
                updateParticipantScore(
                    individualData!!.participantsType,
                    score,
                    individualData!!.userId,
                    position
                )
            }

            // Challenge closed
            isClosed -> {
                binding.statsLayout.root.visibility = View.VISIBLE

                binding.statsLayout.scoreText.text = teamData?.ranking?.position?.toString()
                binding.statsLayout.positionText.text = getString(R.string.challenge_ended)

                updatePositionIcon(getPositionIconState(teamData!!.ranking.trend))
                updateParticipantScore(
                    challengeType = teamData!!.participantsType,
                    score = teamData!!.individualCounterDisplayValue,
                    userId = teamData!!.userId,
                    position = teamData!!.ranking.position
                )
            }

            else -> {
                // Joined but neither started nor closed, for example before the start date: the
                // stats block is hidden.
                binding.statsLayout.root.visibility = View.GONE
            }
        }
    }

    private fun updateParticipantScore(
        challengeType: ChallengeParticipantsTypes,
        score: String,
        userId: String,
        position: Int
    ) {
        // Only individual challenges bind and reveal the individual standings view. Both branches
        // fill the two score texts the same way.
        if (challengeType == ChallengeParticipantsTypes.Individual) {
            // Setting layout
            binding.individualStandings.bind(
                challenge!!,
                userId,
                position,
                this@ChallengeBaseDetailActivity
            )

            // A score such as "12.5 km" gives "12.5" and "km"; one without a unit leaves the
            // second text empty.
            val parts = score.split(" ")
            binding.statsLayout.firstScoreText.text = parts[0]
            binding.statsLayout.secondScoreText.text = parts.getOrElse(1) { "" }
            binding.individualStandings.visibility = View.VISIBLE
        } else {
            // Only the first two space-separated parts are used. For example, "10 min 30 s" shows
            // "10" and "min".
            val parts = score.split(" ")
            binding.statsLayout.firstScoreText.text = parts[0]
            binding.statsLayout.secondScoreText.text = parts.getOrElse(1) { "" }
        }
    }

    private fun updateChallengeType() {
        // Unknown types fall back to the enum's own toString as the label.
        when (challenge?.participantsType) {
            ChallengeParticipantsTypes.Individual -> binding.typeText.text =
                resources.getString(R.string.challenge_type_individual)

            ChallengeParticipantsTypes.Team -> binding.typeText.text = resources.getString(R.string.challenge_type_team)
            else -> binding.typeText.text = challenge?.participantsType.toString()
        }
    }

    // Maps a trend to the position icon state: 1 up, 2 down, 3 equal
    open fun getPositionIconState(trend: Int): Int {
        // Open so subclasses can change the mapping. For example, a trend of -2 maps to 2 (down)
        // and a trend of 0 maps to 3 (equal).
        return when {
            trend == 0 -> 3
            trend > 0 -> 1
            else -> 2
        }
    }

    /**
     * Removes the prize section and inserts it at index 4 of the details container. Any exception
     * from the move is caught and ignored.
     */
    private fun reorderHeaderViews() {
        try {
            // Move prize section to index 4 of the details container
            binding.detailsContainer.apply {
                removeView(binding.prizeSection)
                addView(binding.prizeSection, 4)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps an icon state to a drawable, and any other value clears the icon.
     */
    private fun updatePositionIcon(state: Int) {
        when (state) {
            1 -> {
                binding.statsLayout.positionIcon.setImageDrawable(
                    androidx.core.content.ContextCompat.getDrawable(
                        this,
                        R.drawable.position_up
                    )
                )
            }

            2 -> {
                binding.statsLayout.positionIcon.setImageDrawable(
                    androidx.core.content.ContextCompat.getDrawable(
                        this,
                        R.drawable.position_down
                    )
                )
                // The down icon is also rotated by 180 degrees; the other states do not set a
                // rotation.
                binding.statsLayout.positionIcon.rotation = 180f
            }

            3 -> {
                binding.statsLayout.positionIcon.setImageDrawable(
                    androidx.core.content.ContextCompat.getDrawable(
                        this,
                        R.drawable.position_equal
                    )
                )
            }

            else -> {
                binding.statsLayout.positionIcon.setImageResource(0)
            }
        }
    }

    private fun updatePrizesSection() {
        // A null challenge or a challenge without prizes hides the whole prize section.
        val hasPrizes = challenge?.hasPrizes == true

        if (hasPrizes) {
            // A closed individual challenge where the user won a prize shows only the user's own
            // prize card, after moving the section up.
            if (isClosed && teamData?.individualPrize != null && challenge?.participantsType == ChallengeParticipantsTypes.Individual) {
                reorderHeaderViews()
                addMyPrizeView()
            } else {
                // A closed team challenge with prizes waits for the top three teams so winners can
                // be shown beside each prize. Every other case shows up to three prizes without
                // winners.
                if (isClosed && teamData?.hasPrizes == true) {
                    if (challenge?.participantsType == ChallengeParticipantsTypes.Team) {
                        reorderHeaderViews()

                        // The prize cards for this case are added only when this response arrives
                        // without errors; on failure, no cards are added and no error is shown.
                        mWorkHelper.execute(
                            ChallengeRankingRequest(
                                challengeId = challenge?.id,
                                page = 1,
                                size = 3
                            )
                        ) { result ->
                            if (result.status.type == StatusType.NO_ERRORS) {
                                val response =
                                    result.data as ChallengeRankingRequest.ChallengeRankingResponse?
                                if (response != null && !response.hasError) {
                                    response.ranking?.let { standings ->
                                        addPrizeViews(3, standings.teams)
                                    }
                                }
                            }
                        }
                    } else {
                        addPrizeViews(3, null)
                    }
                } else {
                    addPrizeViews(3, null)
                }
            }

            val prizesCount = challenge?.prizes?.size ?: 0
            // The button that lists all prizes appears only when the challenge has at least two
            // prizes.
            if (prizesCount >= 2) {
                binding.prizesButton.setOnClickListener(this::onPrizesClick)
                binding.prizesButton.visibility = View.VISIBLE
            } else {
                binding.prizesButton.visibility = View.GONE
            }
        } else {
            binding.prizeSection.visibility = View.GONE
        }
    }

    private fun onPrizesClick(view: View) {
        // For a closed challenge, the prizes screen gets the user id (individual) or team id
        // (team) from teamData; for an open challenge it gets null.
        if (isClosed) {
            when (challenge?.participantsType) {
                ChallengeParticipantsTypes.Individual -> {
                    // challenge!! holds because this listener is attached only by
                    // updatePrizesSection, after the details are loaded.
                    ChallengePrizesActivity.start(
                        this,
                        challenge!!,
                        teamData?.userId
                    )
                }

                ChallengeParticipantsTypes.Team -> {
                    ChallengePrizesActivity.start(
                        this,
                        challenge!!,
                        teamData?.teamId
                    )
                }

                else -> {
                    ChallengePrizesActivity.start(this, challenge!!, null)
                }
            }
        } else
            ChallengePrizesActivity.start(this, challenge!!, null)
    }

    // region UI helpers
    private fun setupToolbarScrollBehavior() {
        // Sets the action bar to a fixed ARGB color before any scrolling.
        setSupportActionBarColor(Color.parseColor("#33000000"))

        // Clear light status bar flag for white icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears only the light-status-bar bit and keeps the other flags, so status bar icons
            // start out light.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility
                .and(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
        }

        binding.appBar.addOnOffsetChangedListener(object : AppBarLayoutListener() {

            // Read lazily on the first scroll event. A value of 0 means "not read yet", so a
            // status bar color of exactly 0 is read again on every event.
            private var baseColor = 0

            override fun onScrollChanged(verticalOffset: Int, totalScrollRange: Int, scrollRange: Int, percentage: Float) {

                if (baseColor == 0) {
                    baseColor = ThemeUtils.getStatusBarColor(this@ChallengeBaseDetailActivity)
                }

                val r = Color.red(baseColor)
                val g = Color.green(baseColor)
                val b = Color.blue(baseColor)

                //Fade in status bar background
                if (verticalOffset < 255) {

                    // Before API 23, translucency must be turned off and system bar drawing turned
                    // on for statusBarColor to take effect.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }

                    window.statusBarColor = Color.argb(
                        DimensionUtils.clamp(verticalOffset, 0, 255),
                        r, g, b
                    )

                } else {

                    // At offsets of 255 and above on older devices, the status bar goes back to
                    // translucent and its color is no longer updated.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }

                }


                //Toolbar Text fade in
                if (percentage >= 0.9f) {

                    binding.toolbar.title = challenge?.name

                    val primaryColor = ThemeUtils.getPrimaryColor(this@ChallengeBaseDetailActivity)

                    // Icons and the back arrow switch to the primary color once the toolbar is
                    // mostly collapsed.
                    challengeMenuItem?.icon?.setTint(primaryColor)

                    supportActionBar?.setHomeAsUpIndicator(
                        UiUtils.getBackIcon(
                            this@ChallengeBaseDetailActivity,
                            primaryColor
                        )
                    )
                    supportActionBar?.setDisplayShowTitleEnabled(true)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Dark status bar icons are requested only when the status bar color is
                        // not dark.
                        if (!UiUtils.isDarkColor(ThemeUtils.getStatusBarColor(this@ChallengeBaseDetailActivity))) {
                            window.decorView.systemUiVisibility =
                                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                    }

                } else if (percentage <= 0.88f) {

                    // Below 0.88, the title, accent-tinted icons and light status bar icons return
                    // to their expanded-state look.
                    binding.toolbar.title = ""

                    val defaultColor = androidx.core.content.ContextCompat.getColor(
                        this@ChallengeBaseDetailActivity,
                        R.color.accent_colour
                    )
                    challengeMenuItem?.icon?.setTint(defaultColor)
                    supportActionBar?.setHomeAsUpIndicator(
                        UiUtils.getBackIcon(
                            this@ChallengeBaseDetailActivity,
                            defaultColor
                        )
                    )
                    supportActionBar?.setDisplayShowTitleEnabled(false)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.decorView.systemUiVisibility =
                            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }

                }
            }
        })
    }
    // endregion

    // region dialogs
    private fun hideLoadingDialog() {
        // The hide is posted to the next turn of the current thread's looper and is skipped when
        // dialogs cannot be shown.
        if (!canShowDialogs())
            return
        Handler().post {
            MwLoadingDialogFullscreen.hide(supportFragmentManager)
        }
    }

    /**
     * Shows the loading dialog. It is skipped when dialogs cannot be shown.
     */
    private fun showLoadingDialog() {
        if (!canShowDialogs()) {
            return
        }
        // Uses the default show overload. This dialog pairs with hideLoadingDialog, not with
        // hideLoading.
        MwLoadingDialogFullscreen.show(supportFragmentManager)
    }
    // endregion

    // region Join/Leave
    private fun onJoinClicked() {
        // The event is logged before the network check, so it is recorded even when the join stops
        // there.
        Analytics.getInstance().logEvent("challengeJoin")

        // With no network, a dialog with an OK button is shown and nothing else happens.
        if (!isNetworkAvailable()) {
            val errorMessage = getString(R.string.common_failure_connection_unavailable)
            val okText = getString(R.string.common_ok)

            showDialog("dialog_delete_confirm", errorMessage, okText, null, null, null)

            return
        }

        // Check privacy for non-public profiles
        if (userProfile?.privacy != UserProfile.Privacy.PUBLIC && challenge?.participantsType != ChallengeParticipantsTypes.Team)
            MwAlertDialog.newInstance(
                MwAlertDialog.Params()
                    .title(getString(R.string.challenge_privacy_title))
                    .message(getString(R.string.challenge_privacy_text))
                    .icon(R.drawable.ico_clock_message)
                    .positiveButton(getString(R.string.challenge_join))
            ).setListener(privacyDialogListener)
                .show(supportFragmentManager, "JoinChallengePrivacyWarning")
        else
            joinChallenge()
    }

    /**
     * Checks the "join_challenge" flag again with a fresh repository. When it is true, the join
     * request is sent; when it is false, the membership upgrade feature opens instead.
     */
    private fun joinChallenge() {
        ChallengeRepository(
            this@ChallengeBaseDetailActivity,
            UserStorage(this@ChallengeBaseDetailActivity),
            RequestExecutor(this@ChallengeBaseDetailActivity, ApiConfig.DEFAULT)
        ).isFeatureEnabled(
            AppPreferences.SELECTED_FACILITY_ID,
            "join_challenge"
        ).observe(this, object : LoadCallback<Boolean> {

            override fun onSuccess(data: Boolean) {
                if (data) {
                    showLoadingDialog()
                    // The join request carries the Intent id and null as its second argument.
                    mWorkHelper.execute(
                        ChallengeJoinRequest(
                            mChallengeId,
                            null
                        )
                    ) { result ->
                        hideLoadingDialog()

                        if (result.status.type == StatusType.NO_ERRORS) {
                            val response = result.data as ApiResponse<*>?
                            if (response != null && !response.hasError) {
                                Toast.makeText(
                                    this@ChallengeBaseDetailActivity,
                                    String.format(
                                        getString(R.string.challenge_confirmation_individual),
                                        challenge?.name
                                    ),
                                    Toast.LENGTH_SHORT
                                ).show()

                                // On success, a confirmation toast with the challenge name appears
                                // and the home screen opens on "FacilityArea".
                                HomeActivity.start(
                                    this@ChallengeBaseDetailActivity,
                                    "FacilityArea"
                                )
                                return@execute
                            }
                        }
                        // Reached on a non-success status, a null response or a response with
                        // hasError.
                        Toast.makeText(
                            this@ChallengeBaseDetailActivity,
                            R.string.common_generic_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    AppPreferences.openFeature(
                        this@ChallengeBaseDetailActivity,
                        "membership_upgrade"
                    )
                }
            }
        })
    }

    /**
     * The entries keep a fixed order: true, single session, multi session, time limited, distance
     * limited, pace limited, heart goal. A null challenge gives true followed by six false values.
     */
    private fun buildChallengeRules(): BooleanArray = booleanArrayOf(
        true,
        challenge?.isSingleSession ?: false,
        challenge?.isMultiSession ?: false,
        challenge?.isTimeLimited ?: false,
        challenge?.isDistanceLimited ?: false,
        challenge?.isPaceLimited ?: false,
        challenge?.isHeartGoal ?: false
    )

    private fun onLeaveClicked() {
        // As with joining, the event is logged before the network check.
        Analytics.getInstance().logEvent("challengeUnJoin")

        if (!isNetworkAvailable()) {
            val errorMessage = getString(R.string.common_failure_connection_unavailable)
            val okText = getString(R.string.common_ok)

            showDialog("dialog_delete_confirm", errorMessage, okText, null, null, null)

            return
        }

        // Unlike joining, there is no privacy or feature check; the leave request is sent right
        // after the network check.
        showLoadingDialog()
        mWorkHelper.execute(
            ChallengeLeaveRequest(
                mChallengeId
            )
        ) { result ->
            hideLoadingDialog()

            if (result.status.type == StatusType.NO_ERRORS) {
                val response = result.data as ApiResponse<*>?

                if (response != null && !response.hasError) {
                    Toast.makeText(
                        this@ChallengeBaseDetailActivity,
                        String.format(
                            getString(R.string.challenge_left),
                            challenge?.name
                        ),
                        Toast.LENGTH_SHORT
                    ).show()

                    // On success, a toast appears and the home screen opens on "MyMovement". Every
                    // failure shows the generic error toast.
                    HomeActivity.start(
                        this@ChallengeBaseDetailActivity,
                        "MyMovement"
                    )
                    return@execute
                }
            }

            Toast.makeText(
                this@ChallengeBaseDetailActivity,
                R.string.common_generic_error,
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Calls joinChallenge for every action reported by the dialog, after the base handling.
     */
    private var privacyDialogListener: MwAlertDialog.Listener =
        object : MwAlertDialog.Listener() {
            override fun onAction(action: String?) {
                super.onAction(action)
                joinChallenge()
            }
        }

    //endregion

    private fun showPrizeClaimDialog() {
        // Only challenges whose id is in the prize store's pending list can show the claim dialog.
        if (!PrizeStore.getInstance(this).pendingPrizeChallengeIds.contains(mChallengeId)) {
            return
        }
        // The notification is removed and refreshed before the type checks, so it is cleared even
        // when no dialog follows.
        ChallengeNotifications.remove(this, mChallengeId)
        ChallengeNotifications.refresh(this)

        // Individual challenges need an individual prize and team challenges need a team prize.
        // Any other type goes on to the dialog.
        if (challenge?.participantsType == ChallengeParticipantsTypes.Individual && teamData?.hasIndividualPrize != true) {
            return
        }

        if (challenge?.participantsType == ChallengeParticipantsTypes.Team && teamData?.hasTeamPrize != true) {
            return
        }

        MwAlertDialog.newInstance(
            MwAlertDialog.Params()
                .title(getString(R.string.challenge_get_prize))
                .message(getString(R.string.challenge_claimPrize_text))
                .positiveButton(resources.getString(R.string.common_ok))
                .extraMessage(
                    when {
                        // The extra text is the individual prize description for individual
                        // challenges, otherwise the team prize description; either may be null.
                        challenge?.participantsType == ChallengeParticipantsTypes.Individual -> teamData?.individualPrize?.description
                        else -> teamData?.teamPrize?.description
                    }
                )
        ).show(
            supportFragmentManager,
            "NO DATA"
        )
    }

    private fun addMyPrizeView() {
        // Rounded corners with a one-dp radius converted to pixels and no margin, as for the other
        // prize cards.
        val transformations = listOf(
            RoundedCornersTransformation(DimensionUtils.dpToPx(1f, this), 0)
        )
        val prizeView = LayoutInflater.from(this).inflate(
            R.layout.listitem_challenge_prize_new,
            binding.prizesContainer,
            false
        )
        prizeView.findViewById<SolnotorTextView>(R.id.prize_name).text =
            teamData?.individualPrize?.name

        var awardPositionText = resources.getString(R.string.challenge_prize_position)
        // The position comes from teamData with a degree sign appended. For example, prizePosition
        // 2 gives "2°".
        awardPositionText = String.format(
            awardPositionText,
            teamData?.prizePosition.toString() + "°"
        )
        prizeView.findViewById<SolnotorTextView>(R.id.prize_position).text = awardPositionText

        // The section title changes to "my prize", because this card replaces the list of all
        // prizes.
        binding.prizesTitle.text = getString(R.string.challenge_my_prize)

        ImageLoader.loadImage(
            prizeView.findViewById<ImageView>(R.id.prize_image),
            teamData?.individualPrize?.imageUrl,
            R.drawable.ic_prize,
            transformations
        )

        // The user's picture is shown on this card, using the profile placeholder when no URL is
        // available.
        prizeView.findViewById<SolnotorImageView>(R.id.img_user).visibility = View.VISIBLE
        ImageLoader.loadProfileImage(
            prizeView.findViewById<ImageView>(R.id.img_user),
            userProfile?.pictureUrl,
            R.drawable.profile_placeholder_didascalies
        )

        prizeView.setOnClickListener {
            // The prize list is 0-based and positions are 1-based. For example, prizePosition 2
            // opens prizes[1].
            val selectedPrize = challenge?.prizes!![teamData!!.prizePosition - 1]

            ChallengePrizeDetailsActivity.start(this, selectedPrize)
        }
        binding.prizesContainer.addView(prizeView)
    }

    /**
     * Adds one card per prize, in list order, stopping after numOfShownPrizes. A null challenge or
     * prize list adds nothing.
     */
    private fun addPrizeViews(numOfShownPrizes: Int, ranking: List<TeamEntry>?) {
        val transformations = listOf(
            RoundedCornersTransformation(DimensionUtils.dpToPx(1f, this), 0)
        )

        // prize loop
        var i = 0
        for (award in challenge?.prizes ?: emptyList()) {
            // The post-increment makes i the 1-based number of the current prize inside the body.
            // For example, the first prize has i = 1 and uses ranking[0].
            if (i++ >= numOfShownPrizes) {
                break
            }

            // inflate layout and display it
            val prizeView = LayoutInflater.from(this).inflate(
                R.layout.listitem_challenge_prize_new,
                binding.prizesContainer,
                false
            )
            var title = award.name
            // A prize without a name gets an empty title.
            if (title == null) {
                title = ""
            }
            prizeView.findViewById<SolnotorTextView>(R.id.prize_name).text = title

            var awardPositionText = resources.getString(R.string.challenge_prize_position)
            awardPositionText = String.format(
                awardPositionText,
                award.position.toString() + "°"
            )
            prizeView.findViewById<SolnotorTextView>(R.id.prize_position).text = awardPositionText

            ImageLoader.loadImage(
                prizeView.findViewById<ImageView>(R.id.prize_image),
                award.imageUrl,
                R.drawable.ic_prize,
                transformations
            )

            // Winner details are added only for closed challenges with a ranking entry at the same
            // index. For example, three prizes and two teams give winner details to the first two
            // cards only.
            if (isClosed && ranking != null && ranking.size > i - 1) {
                var teamName: String? = null
                if (ranking[i - 1].name != null) {
                    teamName = resources.getString(R.string.challenge_prize_winner)
                    teamName = String.format(
                        teamName,
                        ranking[i - 1].name
                    )
                }

                var fullText = awardPositionText

                // The winner text is appended after a " | " separator only when the team has a
                // name.
                if (teamName != null) fullText += " | " + teamName
                prizeView.findViewById<SolnotorTextView>(R.id.prize_position).text = fullText

                prizeView.findViewById<SolnotorImageView>(R.id.img_team).visibility = View.VISIBLE
                ImageLoader.loadImage(
                    prizeView.findViewById<ImageView>(R.id.img_team),
                    ranking[i - 1].imageUrl,
                    R.drawable.placeholder,
                    transformations
                )

                // The card of the user's own team gets the facility primary color at the alpha
                // given by "28".
                if (ranking[i - 1].id == teamData?.teamId) {
                    prizeView.setBackgroundColor(
                        DimensionUtils.withAlpha(
                            androidx.core.content.ContextCompat.getColor(
                                this,
                                R.color.color_facility_primary
                            ),
                            "28"
                        )
                    )
                }
            }

            // Each card opens the details of its own prize.
            prizeView.setOnClickListener {
                onPrizeViewClick(award)
            }
            binding.prizesContainer.addView(prizeView)
        }
    }

    private fun onPrizeViewClick(prize: Prize) {
        ChallengePrizeDetailsActivity.start(this, prize)
    }
    //endregion


    companion object {
        /**
         * These keys are shared by createIntent and onCreate, so changing one changes both.
         */
        private const val ARGS_CHALLENGE_ID = "args_challenge_id"
        private const val ARGS_IS_JOINED = "args_is_joined"
        private const val ARGS_IS_CLOSED = "args_is_closed"

        /**
         * Builds the only Intent shape that onCreate reads: an id plus the joined and closed
         * flags.
         */
        fun createIntent(
            context: Context,
            challengeId: String,
            isJoined: Boolean,
            isClosed: Boolean
        ): Intent {
            return Intent(context, ChallengeBaseDetailActivity::class.java)
                .putExtra(ARGS_CHALLENGE_ID, challengeId)
                .putExtra(ARGS_IS_JOINED, isJoined)
                .putExtra(ARGS_IS_CLOSED, isClosed)
        }
    }
}
