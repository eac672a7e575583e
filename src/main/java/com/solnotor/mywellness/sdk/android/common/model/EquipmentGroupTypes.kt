/*
 * Equipment group kinds; CardioEquipment is the only constant defined.
 */
package com.solnotor.mywellness.sdk.android.common.model

enum class EquipmentGroupTypes { CardioEquipment }
