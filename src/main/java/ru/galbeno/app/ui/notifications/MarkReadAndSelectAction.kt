/*
 * Tap action that marks one notification read in NotificationStore and then puts it into a shared
 * selection state. A factory exposes it as a () -> Unit.
 */
package ru.galbeno.app.ui.notifications

import androidx.compose.runtime.MutableState
import ru.galbeno.app.data.model.AppNotification
import ru.galbeno.app.data.notification.NotificationStore

internal class MarkReadAndSelectAction(
    private val notification: AppNotification,
    private val selected: MutableState<AppNotification?>
) : Function0<Unit> {
    override operator fun invoke() {
        NotificationStore.markRead(notification.id)
        // Compose recomposes whatever reads this state, so they see the new selection.
        selected.value = notification
    }
}

/** A row's tap: marks the notification read and opens its detail. */
internal fun notificationClickAction(notification: AppNotification, selected: MutableState<AppNotification?>): () -> Unit =
    MarkReadAndSelectAction(notification, selected)
