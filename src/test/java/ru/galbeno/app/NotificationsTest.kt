/*
 * Notification tests for a signed-in student: the in-app NotificationStore with its badge, read,
 * delete and clear actions; replies to lesson reminders sent to the stub backend; and pushes
 * delivered to AppMessagingService. Entries are either added straight to NotificationStore or
 * pushed through the service. Each test checks the UI, the store and the stub's stored state.
 */
package ru.galbeno.app

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.galbeno.app.data.notification.NotificationStore
import ru.galbeno.app.data.push.AppMessagingService
import ru.galbeno.app.data.push.PushManager

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule(signedInAs = "student")
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Builds a reminder payload with a string lesson_id, as push data maps carry strings.
     */
    private fun reminder(lessonId: String, title: String) = mapOf("type" to "reminder", "lesson_id" to lessonId,
        "title" to title, "body" to "Завтра занятие", "lesson_date" to "2026-12-19", "lesson_time" to "10:00")

    @Test
    fun badgeOpenMarksReadMarkAllDeleteAndClearAll() {
        NotificationStore.add(reminder("1", "Первое"))
        // Here lesson_id is an Int, and the third entry has none, so the store is given mixed and
        // missing fields.
        NotificationStore.add(mapOf("type" to "created", "lesson_id" to 2, "title" to "Второе", "body" to "Новое"))
        NotificationStore.add(mapOf("type" to "cancelled", "title" to "Третье", "body" to "Отмена"))
        app.waitForBadge(3)
        app.onNodeWithText("Уведомления").performClick()
        app.waitForText("Первое")
        app.onNodeWithText("Первое").performClick()
        app.waitForText("Уведомление")
        // Opening an entry took one unread off the badge: 3 becomes 2 after this click.
        app.onAllNodes(unlabelledButton)[0].performClick()
        app.waitForBadge(2)
        app.onNodeWithText("Все прочитаны").performClick()
        app.waitFor { NotificationStore.unreadCount == 0 }
        // Deletes the first entry carrying a delete button; the test expects that entry to be the
        // one titled "Третье".
        app.onAllNodesWithContentDescription("Удалить")[0].performClick()
        app.waitFor { app.onAllNodesWithText("Третье").fetchSemanticsNodes().isEmpty() }
        app.onAllNodes(unlabelledButton)[0].performClick()
        app.onNodeWithText("Очистить").performClick()
        app.waitForText("Нет уведомлений")
    }

    @Test
    fun answerAReminderAndARefusedAnswerShowsTheError() {
        NotificationStore.add(reminder("1", "Напоминание о занятии"))
        app.onNodeWithText("Уведомления").performClick()
        app.waitForText("Напоминание о занятии")
        app.onNodeWithText("Напоминание о занятии").performClick()
        app.waitForText("Приду")
        app.onNodeWithText("Приду").performClick()
        // While the answer is sent, the reply buttons show spinners (unlabelled): wait for the answer.
        app.waitForText("Приду ✓")
        // The stub's lesson 1 must hold the reply, not only the UI.
        assertEquals("confirmed", backend.stub.lessons.first { it.id == 1 }.response)
        app.onAllNodes(unlabelledButton)[0].performClick()
        // After this click the cancel-answer action is gone while the confirmed label stays.
        app.waitFor { app.onAllNodesWithText("Отменить ответ").fetchSemanticsNodes().isEmpty() }
        app.onNodeWithText("Приду ✓").assertExists()

        // Lesson 999 does not exist in the stub, so the reply is refused and the server's message
        // is shown.
        NotificationStore.add(reminder("999", "Чужое занятие"))
        app.waitForText("Чужое занятие")
        app.onNodeWithText("Чужое занятие").performClick()
        app.waitForText("Приду")
        app.onNodeWithText("Приду").performClick()
        app.waitForText("Занятие не найдено")
    }

    @Test
    fun pushIsStoredShownAndRegisteredDeviceAndSameTypeReplaces() {
        // Waits until the app has registered this device's token with the stub before any push is
        // sent.
        app.waitFor { backend.stub.deviceTokens["student"]?.isNotEmpty() == true }
        val service = Robolectric.setupService(AppMessagingService::class.java)
        val data = mapOf("type" to "reminder", "lesson_id" to "1")
        // A message with both a data map and a notification part, as delivered by Firebase Cloud
        // Messaging.
        service.onMessageReceived(RemoteMessage(data, "m1", RemoteMessage.Notification("Скоро занятие", "Завтра в 10:00")))
        val manager = app.activity.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        // The posted system notification must use this channel id.
        assertEquals("ege_drive_channel", posted[0].channelId)
        app.waitForBadge(1)
        app.onNodeWithText("Уведомления").performClick()
        app.onNodeWithText("Напоминание").assertExists()
        // A second push with the same data type but a new message id replaces the first, so the
        // store holds only "m2".
        service.onMessageReceived(RemoteMessage(data, "m2", RemoteMessage.Notification("Занятие перенесено", "В 11:00")))
        app.waitForText("Занятие перенесено")
        app.onNodeWithText("Скоро занятие").assertDoesNotExist()
        assertEquals(listOf("m2"), NotificationStore.notifications.value.map { it.id })
        // Unregistering must empty the student's token list on the stub.
        PushManager.unregister(app.activity)
        app.waitFor { backend.stub.deviceTokens["student"]?.isEmpty() == true }
    }
}
