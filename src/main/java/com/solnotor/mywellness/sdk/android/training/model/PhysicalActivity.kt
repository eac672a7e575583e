package com.solnotor.mywellness.sdk.android.training.model

/** An activity that can be added as an exercise. */
class PhysicalActivity(val id: String? = null, val name: String? = null)
