/*
 * Pairs a tutor id and name with a raw active flag string.
 */
package ru.galbeno.app.data.model

data class TutorOption(
    val id: Int,
    val fio: String,
    val active: String?
) {
    /**
     * Null or any value other than "1" counts as inactive.
     */
    val isActive: Boolean get() = active == "1"
}
