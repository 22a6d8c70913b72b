/*
 * Describes an item by id, name and status with lesson counts (total, used, remaining) and a
 * progress percentage, filled by Gson from snake_case keys; nothing here checks that the counts
 * agree.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class SubInfo(
    val id: Int,
    val name: String,
    val status: String,
    @SerializedName("total_lessons") val totalLessons: Int,
    @SerializedName("used_lessons") val usedLessons: Int,
    @SerializedName("remaining_lessons") val remainingLessons: Int,
    @SerializedName("progress_percent") val progressPercent: Double
)
