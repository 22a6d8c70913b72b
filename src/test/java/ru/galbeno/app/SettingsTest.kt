/*
 * Tests the settings screen for a signed-in parent. It checks the profile with the linked
 * student's name and the network log, whose entry details show the login body with the password
 * masked. It also checks sign-out, which must remove the push token from the stub, survive an
 * activity recreate and leave no linked-student line for the next user.
 */
package ru.galbeno.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule()
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun accountLinkedStudentAndNetworkLogWithItsDetails() {
        app.signIn("parent", "parent123")
        app.waitForText("Настройки")
        app.onNodeWithText("Настройки").performClick()
        app.waitForText("Ученик: Петров Пётр")
        app.onNodeWithText("Петрова Ольга").assertExists()
        app.onNodeWithText("Родитель").assertExists()
        // Entries show their path. /auth/me is there because the app calls it after login.
        app.onNodeWithText("/auth/me", substring = true).assertExists()
        app.onNodeWithText("/auth/login", substring = true).performClick()
        app.onNodeWithText("Тело запроса").assertExists()
        app.onNodeWithText("\"password\":\"***\"", substring = true).assertExists()
        app.onNodeWithText("\"login\":\"parent\"", substring = true).assertExists()
        app.onNodeWithText("Тело ответа").assertExists()
        // The details screen's back control is an icon with only a content description, so no text
        // node named "Назад" exists.
        app.onNodeWithText("Назад", useUnmergedTree = true).assertDoesNotExist()
        app.onNode(androidx.compose.ui.test.hasContentDescription("Назад")).performClick()
        app.onNodeWithText("Очистить").performClick()
        assertEquals(0, app.onAllNodesWithText("/auth/", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun signOutUnregistersTheDeviceARestartStaysSignedOutAndTheNextUserSeesNoLinkedNames() {
        app.signIn("parent", "parent123")
        // The key appears only once the app has registered its push token. Without this wait, the
        // later isEmpty check could never become true, because a missing key yields null.
        app.waitFor { backend.stub.deviceTokens["parent"]?.isNotEmpty() == true }
        app.onNodeWithText("Настройки").performClick()
        app.onNodeWithText("Выйти").performClick()
        app.waitForText("Войти")
        app.waitFor { backend.stub.deviceTokens["parent"]?.isEmpty() == true }
        // Recreating must land on login again, so sign-out has to clear the stored session, not
        // just the screen.
        app.activityRule.scenario.recreate()
        app.onNodeWithText("Войти").assertExists()
        assertTrue(backend.stub.deviceTokens["parent"]!!.isEmpty())
        app.signIn("admin", "admin123")
        app.waitForText("Настройки")
        app.onNodeWithText("Настройки").performClick()
        app.waitForText("Администратор Центра")
        // An admin has no linked student, so any "Ученик:" line would be left over from the
        // parent.
        app.onNodeWithText("Ученик:", substring = true).assertDoesNotExist()
    }
}
