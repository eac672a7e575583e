package utils

import com.solnotor.mywellness.sdk.android.challenges.model.Challenge
import java.text.DateFormat
import java.util.Date

/** A challenge's start and end dates as medium dates; null when unknown. */
object ChallengeDateFormatter {
    @JvmStatic fun formatStartDate(challenge: Challenge?): CharSequence? = challenge?.startDate?.let(::format)

    @JvmStatic fun formatEndDate(challenge: Challenge?): CharSequence? = challenge?.endDate?.let(::format)

    private fun format(date: Date) = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
