/*
 * Schedule screen tests under Robolectric. AdminScheduleTest covers the admin view: filters, day
 * navigation, deleting work days, editing, deleting and creating lessons, adding a tutor's working
 * day, and how load and save failures show. TutorScheduleTest checks that a tutor sees only its
 * own day, without admin actions. Each test drives the UI and then checks the stub backend's
 * stored lessons, work days and clients.
 */
package ru.galbeno.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.net.InetAddress
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.galbeno.stub.StubBackend

@RunWith(RobolectricTestRunner::class)
class AdminScheduleTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule(signedInAs = "admin")
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Counts every node showing exactly this text; used to wait for rows to vanish or to show up a
     * given number of times.
     */
    private fun count(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun dayTutorsLessonsFilterExpandAndDayChange() {
        app.waitForText("Петров Пётр Андреевич")
        app.onNodeWithText("Смирнов Олег Петрович").assertExists()
        app.onNodeWithText("Перерыв: 13:00–14:00").assertExists()
        app.onNodeWithText("Занятий: 3").assertExists()
        // The first tap filters to this tutor and hides other tutors' students; the second tap
        // restores them.
        app.onNodeWithText("Смирнов Олег").performClick()
        app.waitFor { count("Иванова Анна Сергеевна") == 0 }
        app.onNodeWithText("Смирнов Олег").performClick()
        app.waitForText("Иванова Анна Сергеевна")
        app.onNodeWithContentDescription("Свернуть").performClick()
        app.waitFor { count("Петров Пётр Андреевич") == 0 }
        app.onNodeWithContentDescription("Раскрыть").performClick()
        app.waitForText("Петров Пётр Андреевич")
        app.onNodeWithContentDescription("Следующий день").performClick()
        app.waitForText("Кузнецова Мария Ивановна")
        app.onNodeWithContentDescription("Предыдущий день").performClick()
        app.waitForText("Петров Пётр Андреевич")
    }

    @Test
    fun deleteWorkDayAfterCancellingOnce() {
        app.waitForText("Смирнов Олег Петрович")
        // Index 1 picks the second tutor's day. The first attempt is cancelled to check that
        // cancelling keeps the day.
        app.onAllNodesWithContentDescription("Удалить день")[1].performClick()
        app.onNodeWithText("Отмена").performClick()
        app.onNodeWithText("Смирнов Олег Петрович").assertExists()
        app.onAllNodesWithContentDescription("Удалить день")[1].performClick()
        app.onNodeWithText("Удалить").performClick()
        app.waitFor { count("Смирнов Олег Петрович") == 0 }
        // Work day 2 must be gone from the stub, not only from the screen.
        assertFalse(backend.stub.workDays.any { it.id == 2 })
    }

    @Test
    fun loadFailureShowsItsMessage() {
        app.waitForText("Смирнов Олег Петрович")
        // With the stub stopped, the next day's load fails and its error message must appear.
        backend.stub.stop()
        app.onNodeWithContentDescription("Следующий день").performClick()
        app.waitForText("Ошибка загрузки")
    }

    /**
     * Two quick day changes while the stub is busy must end on the day chosen last, with no error
     * from the earlier load.
     */
    @Test
    fun quickDayChangesEndOnTheLastDayChosen() {
        app.waitForText("Смирнов Олег Петрович")
        // The stub answers one request at a time: one whose body has not come holds the app's loads.
        Socket(InetAddress.getLoopbackAddress(), backend.stub.port).use { held ->
            held.soTimeout = 10_000
            // Expect: 100-continue with Content-Length 2 makes the stub reply first and then wait
            // for two body bytes, holding the connection open.
            held.getOutputStream().write("POST /api/auth/me HTTP/1.1\r\nHost: stub\r\nExpect: 100-continue\r\nConnection: close\r\nContent-Length: 2\r\n\r\n".toByteArray())
            held.getInputStream().bufferedReader().readLine() // "100 Continue": the stub now waits for the body
            // Both clicks are made while the stub is held, so their loads queue behind the held
            // request.
            app.onNodeWithContentDescription("Следующий день").performClick()
            app.onNodeWithContentDescription("Следующий день").performClick()
            app.waitForIdle()
            // Sends the two bytes "{}", which releases the stub, then reads to the end, which
            // Connection: close makes finite.
            held.getOutputStream().write("{}".toByteArray())
            held.getInputStream().readBytes()
        }
        // Two days ahead has no lessons; this text shows the last load won.
        app.waitForText("Нет занятий")
        app.onNodeWithText("Ошибка загрузки").assertDoesNotExist()
    }

    @Test
    fun lessonDetailEditSaveAndDelete() {
        app.waitForText("Петров Пётр Андреевич")
        app.onNodeWithText("Петров Пётр Андреевич").performClick()
        app.waitForText("Напоминание за сутки")
        app.onNodeWithText("Редактирование занятия").assertExists()
        // Index 1 is the second node labelled "Статус".
        app.onAllNodesWithText("Статус")[1].performClick()
        app.onNodeWithText("Проведено").performClick()
        app.onNodeWithText("Длительность").performClick()
        app.onNodeWithText("1 ч 30 мин").performClick()
        app.onNodeWithText("Предмет").performClick()
        app.onNodeWithText("Физика").performClick()
        app.onNodeWithText("Повторить дроби").performTextReplacement("Принести тетрадь")
        app.onNodeWithText("Сохранить").performClick()
        app.waitForText("Сохранено")
        val saved = backend.stub.lessons.first { it.id == 1 }
        // "1 ч 30 мин" must be stored as 90 minutes, and physics as subject id 2.
        assertEquals(listOf("completed", "90", "2", "Принести тетрадь"),
            listOf(saved.status, saved.duration.toString(), saved.predmetId.toString(), saved.notes))
        app.onNodeWithContentDescription("Назад").performClick()
        app.waitForText("10:00–11:30")
        // One merged row must show the new time range, the new subject and the new status
        // together.
        app.onNode(hasText("10:00–11:30") and hasText("Физика") and hasText("Проведено")).assertExists()

        app.onNodeWithText("Сидорова Елена").performClick()
        app.waitForText("Удалить занятие")
        app.onNodeWithText("Удалить занятие").performClick()
        app.onNodeWithText("Удалить").performClick()
        app.waitFor { count("Сидорова Елена") == 0 }
        assertFalse(backend.stub.lessons.any { it.id == 2 })
    }

    @Test
    fun datePickerConfirmedEastOfUtcKeepsTheLessonsDay() {
        app.waitForText("Петров Пётр Андреевич")
        val zone = TimeZone.getDefault()
        // Changes a JVM-wide default, so the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg"))
        try {
            val shown = SimpleDateFormat("d MMMM yyyy", Locale("ru"))
                .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(backend.stub.lessons.first().date)!!)
            app.onNodeWithText("Петров Пётр Андреевич").performClick()
            app.waitForText("Редактирование занятия")
            app.onNodeWithText(shown).performClick()
            app.waitForText("OK")
            app.onNodeWithText("OK").performClick()
            app.waitFor { count("OK") == 0 }
            app.onNodeWithText(shown).assertExists()
            // A disabled save means the form sees no change, so the confirmed date equals the
            // stored one.
            app.onNodeWithText("Сохранить").assertIsNotEnabled()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun refusedSaveShowsTheServersMessage() {
        val today = backend.stub.lessons.first().date
        // A 30-minute lesson at 10:30 overlaps the first lesson, so the stub refuses the save with
        // its message.
        backend.stub.lessons += StubBackend.Lesson(50, 1, 3, today, "10:30", 30, 1, "waiting", "", "x")
        app.waitForText("Петров Пётр Андреевич")
        app.onNodeWithText("Петров Пётр Андреевич").performClick()
        app.waitForText("Редактирование занятия")
        app.onAllNodesWithText("Статус")[1].performClick()
        app.onNodeWithText("Ожидание").performClick()
        app.onNodeWithText("Сохранить").performClick()
        app.waitForText("Это время уже занято")
    }

    @Test
    fun createLessonForAFoundClientAndForANewOne() {
        app.waitForText("Смирнов Олег Петрович")
        app.onAllNodesWithContentDescription("Новое занятие")[1].performClick()
        // A save without a subject sends nothing and keeps the form open.
        app.onNodeWithText("Сохранить").performClick()
        app.waitForText("Предмет")
        app.onNodeWithText("Предмет").performClick()
        app.onNodeWithText("Информатика").performClick()
        app.onNodeWithText("ФИО или телефон").performTextInput("Си")
        app.waitForText("Сидорова Елена")
        app.onNodeWithText("Сидорова Елена").performClick()
        app.onNodeWithText("Длительность").performClick()
        app.onNodeWithText("45 мин").performClick()
        app.onNodeWithText("Ожидание").performClick()
        app.onNodeWithText("Завершено").performClick()
        app.onNodeWithText("Сохранить").performClick()
        // The stored lesson must carry tutor 2, client 2, subject 4, 45 minutes and the completed
        // status.
        app.waitFor { backend.stub.lessons.any { it.tutorId == 2 && it.clientId == 2 && it.predmetId == 4 && it.duration == 45 && it.status == "completed" } }
        // The form is closed, and the student appears twice, including the new lesson.
        app.waitFor { count("Новое занятие") == 0 && count("Сидорова Елена") == 2 }

        app.onAllNodesWithContentDescription("Новое занятие")[0].performClick()
        app.waitForText("Предмет")
        app.onNodeWithText("Предмет").performClick()
        app.onNodeWithText("Физика").performClick()
        // The only toggleable node switches the form to entering a new client.
        app.onNode(isToggleable()).performClick()
        app.onNodeWithText("Фамилия *").performTextInput("Новиков")
        app.onNodeWithText("Имя *").performTextInput("Иван")
        app.onNodeWithText("Телефон").performTextInput("+79995550000")
        backend.stub.lessons.removeAll { it.id == 1 } // frees 10:00, the form's default start
        app.onNodeWithText("Сохранить").performClick()
        app.waitForText("Новиков Иван")
        // The new client must be stored on the stub with the typed phone number.
        assertTrue(backend.stub.clients.any { it.surname == "Новиков" && it.phone == "+79995550000" })
    }

    @Test
    fun createLessonWithoutASubjectSendsNothing() {
        app.waitForText("Смирнов Олег Петрович")
        val before = backend.stub.lessons.size
        app.onAllNodesWithContentDescription("Новое занятие")[1].performClick()
        app.onNodeWithText("ФИО или телефон").performTextInput("Ор")
        app.waitForText("Орлов Денис Игоревич")
        app.onNodeWithText("Орлов Денис Игоревич").performClick()
        app.onNodeWithText("Сохранить").performClick()
        // The unmerged tree is searched so a nested heading is found too; it must be absent.
        app.onNodeWithText("Параметры занятия", useUnmergedTree = true).assertDoesNotExist()
        app.onNodeWithText("Занятие").assertExists()
        // The stub's lesson count is unchanged, so no create request reached it.
        assertEquals(before, backend.stub.lessons.size)
    }

    @Test
    fun addTutorWorkingDayWithABreak() {
        app.waitForText("Смирнов Олег Петрович")
        app.onNodeWithContentDescription("Следующий день").performClick()
        app.waitForText("Кузнецова Мария Ивановна")
        app.onNodeWithContentDescription("Добавить тьютора").performClick()
        // Save starts disabled, before a tutor is chosen.
        app.onNodeWithText("Сохранить").assertIsNotEnabled()
        app.waitForText("Выберите тьютора")
        app.onNodeWithText("Выберите тьютора").performClick()
        // A tutor already working that day is not offered.
        app.onNodeWithText("Кузнецова Мария Ивановна").assertDoesNotExist()
        app.onNodeWithText("Смирнов Олег Петрович").performClick()
        app.onNodeWithText("09:00").performTextReplacement("10:00")
        app.onNodeWithText("Добавить перерыв").performClick()
        app.onNodeWithText("Добавить перерыв").performClick()
        app.onAllNodesWithText("12:00")[0].performTextReplacement("14:00")
        app.onAllNodesWithText("13:00")[0].performTextReplacement("15:00")
        // Two breaks were added and only the first was edited. After this click the stored break
        // list must hold just 14:00–15:00.
        app.onAllNodes(unlabelledButton)[1].performClick()
        app.onNodeWithText("Сохранить").performClick()
        app.waitFor { backend.stub.workDays.any { it.tutorId == 2 && it.pereruv == """[{"start":"14:00","end":"15:00"}]""" } }
        app.waitForText("Перерыв: 14:00–15:00")
        // substring matches the hours inside a longer text on the row.
        app.onNodeWithText("10:00–21:00", substring = true).assertExists()
    }
}

/**
 * Tests the schedule as seen by a signed-in tutor.
 */
@RunWith(RobolectricTestRunner::class)
class TutorScheduleTest {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule(signedInAs = "tutor")
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun tutorSeesOnlyItsOwnDayWithoutAdminActions() {
        app.waitForText("Иванова Анна Сергеевна")
        // Another tutor's day and the admin delete action must both be absent.
        app.onNodeWithText("Смирнов Олег Петрович").assertDoesNotExist()
        app.onNode(hasContentDescription("Удалить день")).assertDoesNotExist()
    }
}
