/*
 * An action plan's name and its completed count, zero by default.
 */
package com.solnotor.mywellness.v2.data.user.local.model

data class UserActionPlan(val name: String? = null, val completedCount: Int = 0)
