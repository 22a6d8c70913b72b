/*
 * UI tests of the booking tab for a signed-in student, run under Robolectric against a stub
 * backend. Each test starts from the tab's first step and walks tutor, subject and time to the
 * summary, then checks what the UI shows and what the stub stored. The last test changes the
 * stub's data between opening the summary and confirming.
 */
package ru.galbeno.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.galbeno.stub.StubBackend

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Rule order runs the factory reset first, then the backend, and only then launches
     * MainActivity, so the activity starts against a fresh stub and a signed-in student.
     */
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule(signedInAs = "student")
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it reads the stub's first lesson date each time it is used.
     */
    private val today get() = backend.stub.lessons.first().date

    /**
     * Runs before every test and leaves the tab on its tutor list.
     */
    @Before
    fun openTab() {
        app.onNodeWithText("Записаться").performClick()
        app.waitForText("Смирнов Олег Петрович")
    }

    /**
     * Shared path to the summary: tutor, then subject, then the given time, waiting for each
     * step's text before the next click.
     */
    private fun toSummaryAt(time: String) {
        app.onNodeWithText("Иванова Анна Сергеевна").performClick()
        app.waitForText("Математика")
        app.onNodeWithText("Математика").performClick()
        app.waitForText(time)
        app.onNodeWithText(time).performClick()
        app.waitForText("Проверьте запись")
    }

    @Test
    fun bookTutorSubjectDateAndTimeThenSeeItOnTheSchedule() {
        // A tutor present in the stub's data is absent from this list, so the list is filtered.
        app.onNodeWithText("Кузнецова Мария Ивановна").assertDoesNotExist()
        toSummaryAt("11:00")
        app.onNodeWithText("Время: 11:00").assertExists()
        app.onNodeWithText("Петров Пётр").assertExists()
        app.onNodeWithText("Подтвердить запись").performClick()
        app.waitForText("Вы записаны: $today в 11:00")
        // Checks the stub itself, not only the UI, for a lesson of client 1 at 11:00 on today's
        // date.
        assertTrue(backend.stub.lessons.any { it.clientId == 1 && it.start == "11:00" && it.date == today })
        app.onNodeWithText("Расписание").performClick()
        app.waitForText("11:00–12:00")
    }

    @Test
    fun quickSlotLeadsOnWithTheSlotChosenAndBackReturnsOneStep() {
        // The quick slot skips tutor choice and lands on subject choice. Back returns to the tutor
        // list, and going on again keeps 09:00 as the time.
        app.onNodeWithText("$today 09:00").performClick()
        app.waitForText("Выберите предмет")
        app.onNode(hasContentDescription("Назад")).performClick()
        app.waitForText("Смирнов Олег Петрович")
        app.onNodeWithText("$today 09:00").performClick()
        app.waitForText("Математика")
        app.onNodeWithText("Математика").performClick()
        app.waitForText("Время: 09:00")
    }

    @Test
    fun aSlotTakenMeanwhileShowsTheServersMessage() {
        toSummaryAt("12:00")
        // Added after the summary is open, so the app showed 12:00 as free but the server now
        // refuses it. The summary must stay on screen under the error.
        backend.stub.lessons += StubBackend.Lesson(60, 1, 3, today, "12:00", 60, 1, "waiting", "", "x")
        app.onNodeWithText("Подтвердить запись").performClick()
        app.waitForText("Это время уже занято")
        assertTrue(app.onAllNodesWithText("Проверьте запись").fetchSemanticsNodes().isNotEmpty())
    }
}
