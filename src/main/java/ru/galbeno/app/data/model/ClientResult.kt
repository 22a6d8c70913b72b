/*
 * Client record parsed by Gson, with JSON second_name mapped to secondName.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class ClientResult(
    val id: Int,
    val surname: String,
    val name: String,
    @SerializedName("second_name") val secondName: String?,
    val phone: String
) {
    /**
     * Joins surname, name and secondName with spaces, skipping empty or null parts.
     */
    val fullName: String get() =
        listOf(surname, name, secondName ?: "").filter { it.isNotEmpty() }.joinToString(" ")
}
