package com.solnotor.mywellness.sdk.android.challenges.model

import java.util.Date

/** One personal record as the backend sends it: what was done, its shown value and when. */
class PersonalRecord(val name: String? = null, val value: String? = null, val date: Date? = null)
