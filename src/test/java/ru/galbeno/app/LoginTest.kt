/*
 * Login screen tests under Robolectric against a stub backend with no one signed in. They cover a
 * right password, which reaches the role's tabs; a wrong one, which shows the server's message and
 * stays on the form; and a half-filled form, on which nothing is sent.
 */
package ru.galbeno.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule()
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun rightPasswordReachesTheTabsOfTheRole() {
        app.signIn("student", "student123")
        // Waiting for a student tab proves the login finished and the role's tab set was built.
        app.waitForText("Записаться")
        app.onNodeWithText("Расписание").assertExists()
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        app.signIn("admin", "wrong")
        app.waitForText("Неверный логин или пароль")
        // The login button still being there shows the app stayed on the form.
        app.onNodeWithText("Войти").assertExists()
    }

    @Test
    fun nothingIsSentWhileAFieldIsEmpty() {
        app.onNodeWithText("Логин").performTextInput("admin")
        // The click on the disabled button must have no effect. An empty NetworkLogger list is
        // taken as proof that no request went out.
        app.onNodeWithText("Войти").assertIsNotEnabled().performClick()
        assertEquals(0, ru.galbeno.app.data.network.NetworkLogger.entries.value.size)
    }
}
