/*
 * One notification entry from JSON, with send status, optional sent_at time and is_personal flag.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class NotifItem(
    val label: String,
    val key: String,
    val sent: Boolean,
    @SerializedName("sent_at") val sentAt: String?,
    @SerializedName("is_personal") val isPersonal: Boolean
)
