/*
 * Fetches a lesson's reminders and status confirmation in one request and converts the JSON map
 * into NotifItem rows and a StatusConfirm held in the caller's states.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.runtime.MutableState

import com.google.gson.Gson

import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.NotifItem
import ru.galbeno.app.data.model.ScheduleItem
import ru.galbeno.app.data.model.StatusConfirm

/** Загружает напоминания и подтверждение статуса занятия; ошибки молча игнорируются. */
internal suspend fun loadNotifications(
    manager: AuthManager, schedule: ScheduleItem,
    gson: Gson,
    notifItems: MutableState<List<NotifItem>>,
    statusConfirm: MutableState<StatusConfirm?>,
) {
    val resp = try { manager.get("/mobile/schedules/${schedule.id}/notifications") } catch (e: Exception) { return }
    try {
        val map = gson.fromJson<Map<String, Any?>>(resp, NotificationsMapTypeToken().type)
        // A missing or non-list reminders field gives an empty list; an entry that is not a map
        // makes the cast throw, and the catch then skips both updates.
        val reminders = (map["reminders"] as? List<*>)?.map { raw ->
            @Suppress("UNCHECKED_CAST") val item = raw as Map<String, Any?>
            // Missing or mistyped fields fall back to an empty string or false; only sent_at stays
            // null.
            NotifItem(item["label"] as? String ?: "", item["key"] as? String ?: "", item["sent"] as? Boolean ?: false, item["sent_at"] as? String, item["is_personal"] as? Boolean ?: false)
        } ?: emptyList()
        notifItems.value = reminders
        @Suppress("UNCHECKED_CAST")
        val statusMap = map["status_confirmation"] as? Map<String, Any?>
        // A reply without a status keeps the previous statusConfirm instead of clearing it, while
        // notifItems has already been replaced by then.
        if (statusMap != null && statusMap["status"] != null) {
            statusConfirm.value = StatusConfirm(statusMap["status"] as? String ?: "", statusMap["changed_by"] as? String ?: "", statusMap["changed_by_name"] as? String ?: "", statusMap["changed_at"] as? String ?: "")
        }
    } catch (e: Exception) {
    }
}
