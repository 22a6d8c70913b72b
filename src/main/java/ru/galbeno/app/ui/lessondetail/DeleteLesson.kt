package ru.galbeno.app.ui.lessondetail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ScheduleItem

/** Удаляет занятие на сервере и сообщает результат через состояния. */
internal suspend fun deleteLesson(
    manager: AuthManager, schedule: ScheduleItem,
    onChanged: () -> Unit, onDismiss: () -> Unit,
    isDeleting: MutableState<Boolean>, errorMsg: MutableState<String?>,
) {
    isDeleting.value = true
    errorMsg.value = null
    try {
        manager.delete("/mobile/schedules/${schedule.id}")
        // Callbacks run only after the server call succeeded.
        onChanged()
        onDismiss()
    } catch (e: CancellationException) {
        throw e
    } catch (e: AuthManager.ServerException) {
        errorMsg.value = e.message
    } catch (e: Exception) {
        errorMsg.value = "Ошибка удаления"
    }
    // Reached after success or a caught error, so the busy flag is cleared in both cases; a
    // cancelled delete leaves with its screen.
    isDeleting.value = false
}
