/*
 * Registers one high-importance notification channel at process start, before any activity or
 * notification code runs.
 */
package ru.galbeno.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

class GalbeNoApp : Application() {

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Creating a channel whose id already exists on each start keeps any settings the user has
        // changed.
        val channel = NotificationChannel(
            "ege_drive_channel",
            "ЕГЭ-Драйв",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Уведомления о занятиях"
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }
}
