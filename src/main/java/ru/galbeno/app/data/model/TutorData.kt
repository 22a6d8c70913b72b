/*
 * Holds one tutor's schedule summary as Gson reads it: day and hour totals, the tutor's id, full
 * name and optional avatar, a start and end time, a day label and a list of ScheduleItem entries.
 * The work-by-date id is accepted under three JSON key spellings, and it and pereruv stay null
 * when absent.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class TutorData(
    @SerializedName("total_days") val totalDays: Int,
    @SerializedName("total_hours") val totalHours: Double,
    @SerializedName("tyutor_id") val tyutorId: Int,
    @SerializedName("tyutor_fio") val tyutorFio: String,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("day_by_name") val dayByName: String,
    val schedules: List<ScheduleItem>,
    val pereruv: String? = null,
    @SerializedName(value = "work_by_date_id", alternate = ["workByDateId", "work_by_dates_id"])
    val workByDateId: Int? = null
) {
    /** Укорачиваем ФИО до первых двух слов */
    val shortName: String
        get() {
            // Splitting on single spaces means double spaces produce empty parts; for example
            // "Ivanov Ivan Petrovich" gives "Ivanov Ivan", while a one-word name is returned
            // unchanged.
            val parts = tyutorFio.split(" ")
            return if (parts.size >= 2) "${parts[0]} ${parts[1]}"
            else tyutorFio
        }
}
