package ru.galbeno.app.data.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.galbeno.app.MainActivity
import ru.galbeno.app.data.notification.NotificationStore

/**
 * Receives push messages: each one goes to NotificationStore and is posted as a system
 * notification on the channel GalbeNoApp creates.
 */
class AppMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"]
        val body = message.notification?.body ?: message.data["body"]
        val userInfo: Map<String, Any?> = message.data + mapOf("title" to title, "body" to body)
        NotificationStore.init(applicationContext)
        val id = message.messageId
        if (id != null) NotificationStore.add(userInfo, id) else NotificationStore.add(userInfo)

        val intent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, "ege_drive_channel")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title ?: "Уведомление")
            .setContentText(body ?: "")
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
        getSystemService(NotificationManager::class.java).notify((id ?: title).hashCode(), notification)
    }

    override fun onNewToken(token: String) {
        PushManager.registerIfNeeded(applicationContext)
    }
}
