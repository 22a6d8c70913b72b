/*
 * Describes a tutor offered for booking and derives an active flag, initials and an absolute
 * avatar URL from the raw fields.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

/** Преподаватель для записи */
data class BookingTutor(
    val id: Int,
    val fio: String,
    @SerializedName("ava_filepath") val avaFilepath: String?,
    val predmets: String?,
    val active: String?
) {
    /**
     * A missing active value counts as active, and any value other than "1" counts as inactive.
     */
    val isActive: Boolean get() = active == "1" || active == null

    val initials: String get() {
        val parts = fio.split(" ").filter { it.isNotEmpty() }
        // "Ivanov Petr" gives "IP"; a one-word fio yields its first two characters instead.
        return if (parts.size >= 2) "${parts[0].first()}${parts[1].first()}" else fio.take(2)
    }

    /** Относительный путь дополняется адресом сайта */
    val fullAvatarUrl: String? get() {
        val p = avaFilepath
        return when {
            p.isNullOrEmpty() -> null
            p.startsWith("http") -> p
            else -> "https://tutoring.example$p"
        }
    }
}
