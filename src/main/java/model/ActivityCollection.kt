package model

import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity

/** The activities of a loaded training program, in program order. */
class ActivityCollection(val activities: List<PhysicalActivity>)
