package com.solnotor.mywellness.workout.activity.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.solnotor.mywellness.sdk.android.common.model.EquipmentGroupTypes
import com.solnotor.mywellness.v2.features.shared.BaseActivity
import com.solnotor.mywellness.workout.activity.add.AddExerciseActivity.AddExerciseRequest

/** The shortest screen: its title (the manifest label), then what it was handed. */
open class HandedScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = "$title\n\n${intent.getStringExtra(ARGS_HANDED)}"
        })
    }

    companion object {
        const val ARGS_HANDED = "args_handed"

        /** Opens [screen] with [handed] shown one per line (enums by name, other values as JSON). */
        fun open(from: Activity?, screen: Class<out Activity>, vararg handed: Any?) = from?.startActivity(
            Intent(from, screen).putExtra(ARGS_HANDED, handed.joinToString("\n") { if (it is Enum<*>) it.name else Gson().toJson(it) })
        )
    }
}

/** Equipment types of one group, to pick the exercise from. */
class EquipmentTypesByGroupActivity : HandedScreen() {
    companion object {
        @JvmStatic fun start(from: Activity?, request: AddExerciseRequest, group: EquipmentGroupTypes) =
            open(from, EquipmentTypesByGroupActivity::class.java, request, group)
    }
}

/** Body parts, to pick a strength exercise from. */
class BodyPartCategoriesActivity : HandedScreen() {
    companion object {
        @JvmStatic fun start(from: Activity?, request: AddExerciseRequest) = open(from, BodyPartCategoriesActivity::class.java, request)
    }
}

/** Stretching categories, to pick a stretching exercise from. */
class StretchingCategoriesActivity : HandedScreen() {
    companion object {
        @JvmStatic fun start(from: Activity?, request: AddExerciseRequest) = open(from, StretchingCategoriesActivity::class.java, request)
    }
}

/** Adds the exercise of the request's activity. */
class NewExerciseActivity : HandedScreen() {
    companion object {
        @JvmStatic fun start(from: Activity?, request: AddExerciseRequest) = open(from, NewExerciseActivity::class.java, request)
    }
}
