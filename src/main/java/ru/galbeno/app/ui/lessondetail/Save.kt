/*
 * Sends the edited lesson to the server with a PUT and builds the body from the form's Compose
 * states and the cached lesson detail. It clears old messages first, then reports through errorMsg
 * or successMsg and calls onChanged only after a successful save.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ScheduleItem

internal suspend fun saveLesson(
    authManager: AuthManager,
    schedule: ScheduleItem,
    gson: Gson,
    onChanged: () -> Unit,
    isSaving: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    successMsg: MutableState<String?>,
    detailCache: MutableState<Map<String, Any?>>,
    predmetId: MutableState<Int?>,
    selectedDate: MutableState<Date>,
    selectedTimeHour: MutableState<Int>,
    selectedTimeMinute: MutableState<Int>,
    durationMinutes: MutableState<Int>,
    status: MutableState<String>,
    notes: MutableState<String>
) {
    isSaving.value = true
    errorMsg.value = null
    successMsg.value = null
    try {
        // tyutor_id and subscription_id come only from the detail cache, so the cache is filled
        // first when it is empty.
        if (detailCache.value.isEmpty()) {
            loadDetail(authManager, schedule, gson, detailCache)
        }
        val tid = (detailCache.value.get("tyutor_id") as? Number)?.toInt() ?: 0
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.value)
        // The form's choice wins, then the lesson's own predmet, else 0.
        val finalPredmetId = predmetId.value ?: schedule.predmetId ?: 0
        // Locale.US keeps ASCII digits, so 9 and 5 give "09:05".
        val timeStr = String.format(Locale.US, "%02d:%02d", selectedTimeHour.value, selectedTimeMinute.value)
        val body = mutableMapOf<String, Any>(
            "tyutor_id" to tid,
            "client_id" to schedule.client.clientId,
            "predmet_id" to finalPredmetId,
            "lesson_date" to dateStr,
            "start_time" to timeStr,
            "duration_minutes" to durationMinutes.value,
            "status" to status.value,
            "notes" to notes.value
        )
        (detailCache.value.get("subscription_id") as? Number)?.let { body["subscription_id"] = it.toInt() }
        authManager.put("/mobile/schedules/${schedule.id}", body)
        successMsg.value = "Сохранено"
        onChanged()
    } catch (e: AuthManager.ServerException) {
        errorMsg.value = e.message
    } catch (_: Exception) {
        errorMsg.value = "Ошибка сохранения"
    }
    // Success and caught failures both reach this line, so the saving flag is cleared either way.
    isSaving.value = false
}
