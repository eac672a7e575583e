package com.solnotor.mywellness.challengenew.widget

/** Handed to the standings views by the screen that shows them. */
interface ChallengeStandingsListener
