/*
 * Renders an editable detail view of one lesson with Jetpack Compose. Each editable field lives in
 * its own remembered MutableState. The same State holders go to LessonDetailTopBar and
 * LessonDetailSectionContent, so edits made there show up here and the reverse. On first
 * composition, coroutines load subjects (admins only), lesson details and notifications into their
 * own states. Date, time, subject and delete dialogs appear while their flags are true, and their
 * callbacks write back into the shared states. Helpers at the bottom map status codes to colours
 * and labels and format durations and dates.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.NotifItem
import ru.galbeno.app.data.model.PredmetOption
import ru.galbeno.app.data.model.ScheduleItem
import ru.galbeno.app.data.model.StatusConfirm
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Экран деталей урока: просмотр и редактирование статуса, даты, времени,
 * длительности, заметок и предмета, а также удаление урока.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LessonDetailScreen(
    schedule:    ScheduleItem,
    tutorName:   String,
    authManager: AuthManager,
    onDismiss:   () -> Unit,
    onChanged:   () -> Unit,
) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so
    // loads and deletes still running at that point do not outlive it.
    val scope    = rememberCoroutineScope()
    // One Gson instance is kept across recompositions and shared by the loaders and the top bar.
    val gson     = remember { Gson() }

    // ── состояние ────────────────────────────────────────────────────────────
    // Each field is one MutableState shared with the screen's parts (top bar, section, pickers,
    // save); the delegated vars read and write the same state.
    val statusState = remember { mutableStateOf(schedule.status) }
    var status by statusState
    // Formats are tried in order and the first that parses wins. DateFormat.parse may ignore
    // trailing text, so a value like a date followed by a time still parses. If no format fits,
    // the editor starts from the current date and time, and isChanged compares with origDate.
    val origDate = remember {
        listOf("yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy").firstNotNullOfOrNull { fmt ->
            runCatching { SimpleDateFormat(fmt, Locale.getDefault()).parse(schedule.lessonDate) }.getOrNull()
        }
    }
    // When the stored date could not be parsed, the editor starts from the current moment instead
    // of leaving the date empty.
    val selDateState = remember { mutableStateOf(origDate ?: Date()) }
    val selDate by selDateState
    // Takes the part before the first colon, so "14:30:00" gives 14. A missing or non-numeric hour
    // part falls back to 10.
    val selHourState = remember { mutableStateOf(schedule.safeStartTime.split(":").getOrElse(0){"10"}.toIntOrNull() ?: 10) }
    val selHour by selHourState
    // Takes the second colon-separated part, so "14:30:00" gives 30. A value with no colon, like
    // "14", gives the default "0".
    val selMinuteState = remember { mutableStateOf(schedule.safeStartTime.split(":").getOrElse(1){"0"}.toIntOrNull()  ?: 0)  }
    val selMinute by selMinuteState
    val durationState = remember { mutableStateOf(schedule.durationMinutes) }
    val durationEdit by durationState
    // A null note becomes an empty string, so the text field always has a value and isChanged
    // compares like with like.
    val notesState = remember { mutableStateOf(schedule.notes ?: "") }
    var notesEdit by notesState
    val predIdState = remember { mutableStateOf(schedule.predmetId) }
    val predIdEdit by predIdState
    // Used as the title of the first card, so choosing a subject in the picker changes that title
    // at once.
    val predNameState = remember { mutableStateOf(schedule.predmetName) }

    // список предметов для выбора
    val predmetsState = remember { mutableStateOf<List<Pair<String,List<PredmetOption>>>>(emptyList()) }
    // Set by the section content and cleared by the picker dialog, which is drawn after the
    // Scaffold so it sits above the screen.
    val showPredmetPicker = remember { mutableStateOf(false) }

    // уведомления (GET)
    val notifsState = remember { mutableStateOf<List<NotifItem>>(emptyList()) }
    val notifs by notifsState
    // Stays null until the notification load sets it. While null, the status row in the
    // notifications card is hidden.
    val confirmedState = remember { mutableStateOf<StatusConfirm?>(null) }
    val confirmedStatus by confirmedState

    // детали урока с сервера
    val detailCache = remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }

    // These flags are passed to the section content, which opens the pickers. The dialogs below
    // clear them.
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }
    // A plain delegated var is enough because only this function opens or closes the delete
    // dialog.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Passed to the top bar together with errorMsg and successMsg.
    val saving = remember { mutableStateOf(false) }
    // Passed to deleteLesson and read by the delete button to disable it and choose its content.
    val deleting = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val successMsg = remember { mutableStateOf<String?>(null) }

    // Rebuilt whenever an edited field changes. predNameEdit is not a key because choosing a
    // subject also sets predIdEdit. Time is compared as zero-padded text, so hour 9 and minute 5
    // give "09:05", and a stored "9:05" counts as a change; a stored seconds part is not compared.
    // Dates are compared at day precision through the yyyy-MM-dd form. If the stored date parses
    // in none of the formats, origDate is null and the screen always reports a change.
    val isChanged = remember(status, selDate, selHour, selMinute, durationEdit, notesEdit, predIdEdit) {
        // derivedStateOf here reads plain captured values, not State objects. The remember keys
        // above are what make it recompute after an edit.
        derivedStateOf {
            // A fresh formatter is made on each evaluation, because SimpleDateFormat keeps mutable
            // state and is not thread-safe.
            val sdfShort = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormatted = "%02d:%02d".format(selHour, selMinute)
            // The null check on origDate comes before formatting it. The || chain short-circuits,
            // so format(origDate) only runs with a non-null date.
            status != schedule.status ||
                    timeFormatted != schedule.safeStartTime.take(5) ||
                    origDate == null || sdfShort.format(selDate) != sdfShort.format(origDate) ||
                    durationEdit != schedule.durationMinutes ||
                    notesEdit != (schedule.notes ?: "") ||
                    predIdEdit != schedule.predmetId
        }
    }

    // Recomputed on every recomposition from the current status, so the badge colour follows
    // status edits.
    val statusColor = statusToColor(status)
    // Unknown status codes get the calendar icon. The icon is the header icon of the first card.
    val statusIcon = when (status) {
        "completed" -> Icons.Default.CheckCircle
        "confirmed" -> Icons.Default.Schedule
        "cancelled" -> Icons.Default.Cancel
        "waiting"   -> Icons.Default.HourglassTop
        else        -> Icons.Default.CalendarMonth
    }

    // ── загрузка данных ───────────────────────────────────────────────────────
    // Runs once when the screen enters composition. The three loads are separate coroutines, so
    // they run concurrently and may finish in any order. The subject list is loaded only for an
    // admin, the only one who can open the picker.
    LaunchedEffect(Unit) {
        if (authManager.isAdmin) scope.launch { loadPredmets(authManager, gson, predmetsState) }
        // detailCache is also handed to the top bar, which receives whatever this load has filled
        // in by then.
        scope.launch { loadDetail(authManager, schedule, gson, detailCache) }
        scope.launch { loadNotifications(authManager, schedule, gson, notifsState, confirmedState) }
    }

    // ── пикеры ────────────────────────────────────────────────────────────────
    if (showDatePicker.value) {
        // The state lives only while the dialog is shown, so each opening starts from the current
        // selDate. The picker counts days in UTC, so selDate's local day is handed over as UTC.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selDate.time + TimeZone.getDefault().getOffset(selDate.time))
        // The confirm and cancel buttons get lambdas to set selDateState and the dialog flag.
        // Cancelling leaves selDate as it was.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = { DateConfirmButton(datePickerState, { selDateState.value = it }, { showDatePicker.value = it }) },
            dismissButton = { DateCancelButton { showDatePicker.value = it } }
        ) {
            DatePickerContent(datePickerState)
        }
    }
    // Like the date picker, this state is remembered only while the dialog is shown, so each
    // opening starts from the current selHour and selMinute.
    if (showTimePicker.value) {
        val timePickerState = rememberTimePickerState(
            initialHour = selHour, initialMinute = selMinute, is24Hour = true
        )
        // The confirm button receives setters for hour, minute and the dialog flag. The picker is
        // forced to 24-hour mode to match the stored HH:mm form.
        AlertDialog(
            onDismissRequest = { showTimePicker.value = false },
            confirmButton = {
                TimeConfirmButton(timePickerState, { selHourState.value = it }, { selMinuteState.value = it }, { showTimePicker.value = it })
            },
            dismissButton = { LessonDetailScreenCancelButton(showTimePicker) },
            text = { LessonDetailScreenTimePicker(timePickerState) }
        )
    }

    // ── диалог удаления ────────────────────────────────────────────────────────
    if (showDeleteDialog) {
        // The dialog is closed before deleteLesson starts. The coroutine then reports through
        // deleting and errorMsg and gets onChanged and onDismiss to call.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title   = { Text("Удалить урок?") },
            text    = { Text("Это действие нельзя отменить.") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    scope.launch { deleteLesson(authManager, schedule, onChanged, onDismiss, deleting, errorMsg) }
                }) { Text("Удалить", color = Color(0xFFE53935)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Отмена") }
            }
        )
    }

    // Built once per schedule instance. It gets the edit fields' State holders rather than their
    // values, so reading them later gives the current edits.
    val topBar = remember(schedule) {
        LessonDetailTopBar(schedule, onDismiss, authManager, scope, gson, onChanged, saving, errorMsg, successMsg,
            detailCache, predIdState, selDateState, selHourState, selMinuteState, durationState, statusState, notesState, isChanged)
    }
    // Same pattern as the top bar: built once per schedule and reading live values through the
    // State holders it was given.
    val section = remember(schedule) {
        LessonDetailSectionContent(showDatePicker, selDateState, showTimePicker, selHourState, selMinuteState,
            durationState, showPredmetPicker, predNameState, statusState, errorMsg, successMsg)
    }

    // ── основной экран ────────────────────────────────────────────────────────
    Scaffold(
        topBar = { topBar() }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The title comes from predNameState, so an admin's subject choice retitles this card.
            SectionCard(predNameState.value, statusIcon) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Статус", fontSize = 14.sp, color = Color.Gray)
                    Spacer(Modifier.weight(1f))
                    // statusLabel returns unknown codes unchanged, so an unexpected status still
                    // shows as raw text.
                    StatusBadge(statusLabel(status), statusColor)
                }
                InfoRow("Преподаватель", tutorName)
                InfoRow("Ученик", schedule.client.fullName)
                // Extra schedule details appear only for admins.
                if (authManager.isAdmin) AdminInfoContent(schedule)
            }

            SectionCard("Занятие", Icons.Default.CalendarMonth) {
                // with(section) makes section the receiver, so its Content can be called inside
                // this card's column scope.
                with(section) { Content() }
            }

            SectionCard("Заметки", Icons.Default.Edit) {
                // Typing writes notesState, which is one of isChanged's keys.
                OutlinedTextField(
                    value = notesEdit,
                    onValueChange = { notesEdit = it },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                )
            }

            // The card is hidden when there are no reminders and no status confirmation.
            if (notifs.isNotEmpty() || confirmedStatus != null) {
                SectionCard("Уведомления", Icons.Default.Notifications) {
                    // Counts only entries marked sent, so two sent out of three entries shows "2".
                    InfoRow("Отправлено", notifs.count { it.sent }.toString())
                    // Each sent entry shows its sentAt text, or "Отправлено" when that is null.
                    notifs.forEach { InfoRow(it.label, if (it.sent) it.sentAt ?: "Отправлено" else "Не отправлено") }
                    // Shows the confirmed status label followed by the name of whoever changed it.
                    confirmedStatus?.let { InfoRow("Статус", "${statusLabel(it.status)}: ${it.changedByName}") }
                }
            }

            // Disabled while a delete is running, so the dialog cannot be reopened to start a
            // second request.
            TextButton(
                onClick = { showDeleteDialog = true },
                enabled = !deleting.value,
                modifier = Modifier.fillMaxWidth()
            ) { DeleteButtonContent(deleting) }
        }
    }

    // ── выбор предмета из списка ──────────────────────────────────────────────
    if (showPredmetPicker.value) {
        // The dialog's only button is Cancel. A choice is made inside PredmetListContent through
        // lambdas that set the subject id, the name and the flag.
        AlertDialog(
            onDismissRequest = { showPredmetPicker.value = false },
            confirmButton = {
                TextButton(onClick = { showPredmetPicker.value = false }) { Text("Отмена") }
            },
            title = { Text("Выбрать предмет") },
            text  = {
                PredmetListContent(predmetsState.value, predIdEdit, { predIdState.value = it },
                    { predNameState.value = it }, { showPredmetPicker.value = it })
            }
        )
    }
}

/**
 * Draws a white rounded card with an icon-and-title header row, then runs content inside the
 * card's column.
 */
@Composable
private fun SectionCard(
    title: String,
    icon: ImageVector,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(16.dp),
        colors    = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = BluePrimary)
            Spacer(Modifier.width(8.dp))
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        content()
    }
}

/**
 * Shows the label on the left and the value pushed right. The value is capped at 220dp and
 * end-aligned, so long values wrap instead of squeezing the label.
 */
@Composable
internal fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp)) {
        Text(label, color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        Text(
            value,
            modifier = Modifier.widthIn(max = 220.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End
        )
    }
}

/**
 * Same layout as InfoRow with a small tinted icon before the label and the value not width-capped.
 */
@Composable
private fun InfoRowWithIcon(icon: ImageVector, label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = BluePrimary)
        Spacer(Modifier.width(8.dp))
        Text(label, color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.weight(1f))
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun StatusBadge(text: String, color: Color) {
    // The background is the badge colour at 10% alpha. RoundedCornerShape(50) means 50 percent
    // corners, which gives a pill shape.
    Text(
        text,
        modifier = Modifier
            .background(color.copy(alpha = 0.1f), RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Status codes not listed fall back to gray.
 */
internal fun statusToColor(s: String) = when (s) {
    "completed" ->Color(0xFF4CAF50)
    "confirmed" ->BluePrimary
    "cancelled" ->Color(0xFFF44336)
    "waiting"   ->Color(0xFFFF9800)
    else        ->Color.Gray
}

/**
 * Status codes not listed are returned as they are.
 */
internal fun statusLabel(s: String) = when (s) {
    "completed" ->"Проведено"
    "confirmed" ->"Подтверждено"
    "cancelled" ->"Отменено"
    "waiting"   ->"Ожидание"
    else        ->s
}

/**
 * Under 60 minutes gives "45 мин". Whole hours drop the minutes, so 120 gives "2 ч". Anything else
 * adds the remainder, so 90 gives "1 ч 30 мин".
 */
internal fun durationLabel(min: Int) =
    if (min < 60) "$min мин" else "${min / 60} ч${if (min % 60 != 0) " ${min % 60} мин" else ""}"

/**
 * Tries ISO and dotted input formats with a Russian locale. Text that fits neither is returned
 * unchanged rather than failing.
 */
private fun formatDateRu(dateStr: String): String {
    // Produces the day number, month name, year and weekday name, all in the Russian locale.
    val sdf = SimpleDateFormat("d MMMM yyyy, EEEE", Locale("ru"))
    val d   = listOf("yyyy-MM-dd","dd.MM.yyyy").firstNotNullOfOrNull { fmt ->
        runCatching { SimpleDateFormat(fmt, Locale("ru")).parse(dateStr) }.getOrNull()
    } ?: return dateStr
    return sdf.format(d)
}
