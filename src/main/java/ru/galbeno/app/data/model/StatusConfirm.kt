/*
 * Carries a status plus who changed it and when, mapped by Gson from snake_case JSON keys.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class StatusConfirm(
    val status: String,
    @SerializedName("changed_by") val changedBy: String,
    @SerializedName("changed_by_name") val changedByName: String,
    @SerializedName("changed_at") val changedAt: String
)
