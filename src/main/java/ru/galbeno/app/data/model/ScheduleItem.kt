/*
 * Lesson schedule entry that Gson reads from either snake_case or camelCase keys, plus derived
 * getters for end time, a Russian status label and a color name.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor and absent fields
 * keep these values.
 */
data class ScheduleItem(
    val id: Int = 0,
    val client: ClientData = ClientData(0, "", "", "", ""),
    @SerializedName(value = "lesson_date",  alternate = ["lessonDate"])
    val lessonDate: String = "",
    @SerializedName(value = "predmet_name", alternate = ["predmetName"])
    val predmetName: String = "",
    @SerializedName(value = "predmet_id",   alternate = ["predmetId"])
    val predmetId: Int? = null,
    @SerializedName(value = "start_time",   alternate = ["startTime"])
    val startTime: String? = null,
    @SerializedName(value = "duration_minutes", alternate = ["durationMinutes"])
    val durationMinutes: Int = 0,
    val status: String = "",
    val notes: String? = null,
    val subscription: SubInfo? = null,
    val price: Double? = null,
    @SerializedName("is_paid") val isPaid: Int? = null,
    @SerializedName("created_by_admin_fio") val createdByAdminFio: String? = null,
    @SerializedName("updated_by_admin_fio") val updatedByAdminFio: String? = null
) {
    val safeStartTime: String get() = startTime ?: ""

    /**
     * Adds durationMinutes to an H:MM start; e.g. "09:30" plus 90 gives 570+90=660, "11:00". A
     * null or unparsable start yields "", and totals past a day are not wrapped: "23:30"+60 gives
     * "24:30".
     */
    val endTime: String get() {
        val t = startTime ?: return ""
        val parts = t.split(":")
        if (parts.size < 2) return ""
        val h = parts[0].toIntOrNull() ?: return ""
        val m = parts[1].toIntOrNull() ?: return ""
        val total = h * 60 + m + durationMinutes
        return String.format("%02d:%02d", total / 60, total % 60)
    }

    /**
     * Unknown status codes are shown as the raw code.
     */
    val statusLabel: String get() = when (status) {
        "confirmed"  -> "Подтверждено"
        "waiting"    -> "Ожидание"
        "cancelled"  -> "Отменено"
        "completed"  -> "Проведено"
        else         -> status
    }

    /**
     * Uses the same four codes as statusLabel; anything else maps to gray.
     */
    val statusColorName: String get() = when (status) {
        "confirmed"  -> "blue"
        "waiting"    -> "orange"
        "cancelled"  -> "red"
        "completed"  -> "green"
        else         -> "gray"
    }
}
