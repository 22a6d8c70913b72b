/*
 * Robolectric Compose tests of start-up and sign-in. A first launch creates the notification
 * channel, asks for POST_NOTIFICATIONS and shows the login screen. The second factor rejects a
 * wrong code and then accepts the stub's code pasted from the clipboard. Back from that screen
 * returns to login. A stored token opens the main screen straight away.
 */
package ru.galbeno.app

import android.Manifest
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartAndTwoFactorTest {
    /**
     * The rule orders matter because the compose rule launches MainActivity. The factory reset and
     * the stub backend, with the app's server settings pointed at it, must run first.
     */
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule()
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun startCreatesTheChannelAsksForNotificationsAndShowsLogin() {
        val manager = app.activity.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel("ege_drive_channel"))
        val asked = shadowOf(app.activity).lastRequestedPermission
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in asked.requestedPermissions)
        app.onNodeWithText("Войти").assertExists()
    }

    @Test
    fun secondFactorWrongCodeThenPastedRightCodeSignsIn() {
        app.signIn("secure", "secure123")
        app.waitForText("Подтверждение входа")
        app.onNodeWithText("Код").performTextInput("000000x")
        app.onNodeWithText("Подтвердить").performClick()
        app.waitForText("Неверный код")
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This is the code the stub generated for this login. Putting it on the clipboard makes
        // the paste button, not typing, fill the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", backend.stub.lastCode))
        app.onNodeWithText("📋 Вставить код").performClick()
        app.onNodeWithText("Подтвердить").performClick()
        // The schedule tab appears only once verification has issued a token.
        app.waitForText("Расписание")
    }

    @Test
    fun backFromSecondFactorReturnsToLogin() {
        app.signIn("secure", "secure123")
        app.waitForText("Подтверждение входа")
        app.onNodeWithText("Назад").performClick()
        app.waitForText("Войти")
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionRestoreTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    /**
     * BackendRule signs in as admin over HTTP and stores the token and user type with an empty
     * name before the activity starts.
     */
    @get:Rule(order = 1) val backend = BackendRule(signedInAs = "admin")
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun savedTokenShowsMainAtOnceAndMeRefreshesTheName() {
        // The tab exists without a sign-in. The full name appears only after the app refreshes it
        // from /auth/me, hence the wait.
        app.onNodeWithText("Настройки").assertExists().performClick()
        app.waitForText("Администратор Центра")
        app.onNodeWithText("Администратор").assertExists()
    }
}
