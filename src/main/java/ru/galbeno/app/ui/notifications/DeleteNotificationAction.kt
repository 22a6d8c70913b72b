/*
 * Row action that deletes one notification from NotificationStore, wrapped by a factory as a plain
 * () -> Unit.
 */
package ru.galbeno.app.ui.notifications

import ru.galbeno.app.data.model.AppNotification
import ru.galbeno.app.data.notification.NotificationStore

/**
 * Captures the notification when built, so every call deletes the same id.
 */
internal class DeleteNotificationAction(private val notification: AppNotification) : Function0<Unit> {
    override operator fun invoke() {
        NotificationStore.delete(notification.id)
    }
}

/** A row's second action: deletes that one notification. */
internal fun notificationDetailAction(notification: AppNotification): () -> Unit = DeleteNotificationAction(notification)
