/*
 * Groups tutor data under one Gson-parsed lesson_date.
 */
package ru.galbeno.app.data.model

import com.google.gson.annotations.SerializedName

data class DaySchedule(
    @SerializedName("lesson_date") val lessonDate: String,
    val tutors: List<TutorData>
)
