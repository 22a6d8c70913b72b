/*
 * Sends a user's answer to a lesson reminder and reflects the result in caller-owned Compose
 * state. ResponseAction is a no-argument function object that can be passed straight to a button's
 * onClick; invoking it calls respondToLesson with a status fixed at construction, which the two
 * subclasses set to "confirmed" or "declined". respondToLesson launches one coroutine per call in
 * the given scope. That coroutine toggles the sending flag, posts the lesson id and status, and on
 * success records the status both in the local-response state and in NotificationStore.
 */
package ru.galbeno.app.ui.notifications

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.AppNotification
import ru.galbeno.app.data.notification.NotificationStore

/** A reply button's action: answers the reminder with status. */
internal open class ResponseAction(
    private val notification: AppNotification,
    private val scope: CoroutineScope,
    private val authManager: AuthManager,
    private val isSending: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val localResponse: MutableState<String?>,
    private val status: String
) : () -> Unit {
    override fun invoke() = respondToLesson(notification, scope, authManager, isSending, errorMsg, localResponse, status)
}

/** "Приду": answers the reminder with "confirmed". */
internal class ConfirmResponseAction(
    notification: AppNotification, scope: CoroutineScope, authManager: AuthManager,
    isSending: MutableState<Boolean>, errorMsg: MutableState<String?>, localResponse: MutableState<String?>
) : ResponseAction(notification, scope, authManager, isSending, errorMsg, localResponse, "confirmed")

/** "Не приду": answers the reminder with "declined". */
internal class CancelResponseAction(
    notification: AppNotification, scope: CoroutineScope, authManager: AuthManager,
    isSending: MutableState<Boolean>, errorMsg: MutableState<String?>, localResponse: MutableState<String?>
) : ResponseAction(notification, scope, authManager, isSending, errorMsg, localResponse, "declined")

// Sends the attendance response for the lesson and stores it locally on success.
internal fun respondToLesson(
    notification: AppNotification, scope: CoroutineScope, authManager: AuthManager,
    isSendingState: MutableState<Boolean>, errorMsgState: MutableState<String?>,
    localResponseState: MutableState<String?>, status: String
) {
    /**
     * Delegated vars read and write the passed MutableState objects, so assignments inside the
     * coroutine update the caller's state.
     */
    var isSending by isSendingState
    var errorMsg by errorMsgState
    var localResponse by localResponseState
    /**
     * A notification without a lesson id returns here, before launching, so no state changes at
     * all.
     */
    val lessonId = notification.lessonId ?: return
    scope.launch {
        // Clears an earlier attempt's error before the request starts.
        isSending = true; errorMsg = null
        try {
            authManager.post("/mobile/lesson/respond", mapOf("lesson_id" to lessonId, "status" to status))
            // Reached only when post returned without throwing; both local records are written
            // after the server accepted the answer.
            localResponse = status
            NotificationStore.setResponse(notification.id, status)
        } catch (e: AuthManager.ServerException) {
            errorMsg = e.message
        } catch (e: Exception) {
            // Any other exception, including a cancelled coroutine, gets this fixed message.
            errorMsg = "Ошибка отправки ответа"
        }
        // Runs after success or any caught exception, so the sending flag does not stay set after
        // such a failure.
        isSending = false
    }
}
