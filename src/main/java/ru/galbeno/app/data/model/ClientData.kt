/*
 * Holds a client's profile as received with snake_case keys, and builds a display name from the
 * name parts.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class ClientData(
    @SerializedName("client_id") val clientId: Int,
    val surname: String,
    val name: String,
    val patronymic: String,
    val phone: String,
    val email: String? = null,
    @SerializedName("client_notes") val clientNotes: String? = null
) {
    /**
     * Empty parts and "-" placeholders are dropped, so "Ivanova", "Anna", "-" gives "Ivanova
     * Anna".
     */
    val fullName: String get() = listOf(surname, name, patronymic)
        .filter { it.isNotEmpty() && it != "-" }
        .joinToString(" ")
}
