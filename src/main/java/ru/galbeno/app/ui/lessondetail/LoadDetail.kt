/*
 * Fetches one lesson's details by its id, parses the JSON reply into a string-keyed map and stores
 * it in detailCache.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.runtime.MutableState

import com.google.gson.Gson

import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ScheduleItem

/** Загружает подробности занятия; ошибки молча игнорируются. */
internal suspend fun loadDetail(
    manager: AuthManager, schedule: ScheduleItem,
    gson: Gson, detailCache: MutableState<Map<String, Any?>>,
) {
    // A failed request returns early and keeps the previous cache.
    val resp = try { manager.get("/mobile/schedules/${schedule.id}") } catch (e: Exception) { return }
    // Parse errors are swallowed too, so detailCache changes only after a successful parse.
    try {
        val map = gson.fromJson<Map<String, Any?>>(resp, DetailMapTypeToken().type)
        detailCache.value = map
    } catch (e: Exception) {
    }
}
