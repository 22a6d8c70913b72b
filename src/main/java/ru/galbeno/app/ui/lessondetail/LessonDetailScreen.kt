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
    val scope    = rememberCoroutineScope()
    val gson     = remember { Gson() }

    // ── состояние ────────────────────────────────────────────────────────────
    var status         by remember { mutableStateOf(schedule.status) }
    // Formats are tried in order and the first that parses wins. DateFormat.parse may ignore
    // trailing text, so a value like a date followed by a time still parses. If no format fits,
    // the editor starts from the current date and time.
    var selDate        by remember {
        mutableStateOf(
            listOf("yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy").firstNotNullOfOrNull { fmt ->
                runCatching { SimpleDateFormat(fmt, Locale.getDefault()).parse(schedule.lessonDate) }.getOrNull()
            } ?: Date()
        )
    }
    // Start time is split on ":". "14:30" gives 14. A missing or non-numeric hour falls back to
    // 10.
    var selHour        by remember { mutableStateOf(schedule.safeStartTime.split(":").getOrElse(0){"10"}.toIntOrNull() ?: 10) }
    // A missing or non-numeric minute falls back to 0. Any seconds part after the minutes is
    // ignored.
    var selMinute      by remember { mutableStateOf(schedule.safeStartTime.split(":").getOrElse(1){"0"}.toIntOrNull()  ?: 0)  }
    var durationEdit   by remember { mutableStateOf(schedule.durationMinutes) }
    var notesEdit      by remember { mutableStateOf(schedule.notes ?: "") }
    var predIdEdit     by remember { mutableStateOf(schedule.predmetId) }
    var predNameEdit   by remember { mutableStateOf(schedule.predmetName) }

    // список предметов для выбора
    var predmets       by remember { mutableStateOf<List<Pair<String,List<PredmetOption>>>>(emptyList()) }
    var showPredmetPicker by remember { mutableStateOf(false) }

    // уведомления (GET)
    var notifs         by remember { mutableStateOf<List<NotifItem>>(emptyList()) }
    var confirmedStatus by remember { mutableStateOf<StatusConfirm?>(null) }

    // детали урока с сервера
    var lessonDetail   by remember { mutableStateOf<Map<String,Any>?>(null) }

    var showDatePicker   by remember { mutableStateOf(false) }
    var showTimePicker   by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var saving    by remember { mutableStateOf(false) }
    var deleting  by remember { mutableStateOf(false) }
    var errorMsg  by remember { mutableStateOf<String?>(null) }
    var successMsg by remember { mutableStateOf<String?>(null) }

    // Rebuilt whenever an edited field changes. predNameEdit is not a key because choosing a
    // subject also sets predIdEdit. Time is compared as zero-padded text, so hour 9 and minute 5
    // give "09:05", and a stored "9:05" counts as a change. Dates are compared at day precision
    // through the yyyy-MM-dd form. If the stored date parses in neither format, origDate is null
    // and the screen always reports a change.
    val isChanged by remember(status, selDate, selHour, selMinute, durationEdit, notesEdit, predIdEdit) {
        derivedStateOf {
            val sdfShort = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormatted = "%02d:%02d".format(selHour, selMinute)
            val origDate = listOf("yyyy-MM-dd", "dd.MM.yyyy").firstNotNullOfOrNull { fmt ->
                runCatching { SimpleDateFormat(fmt, Locale.getDefault()).parse(schedule.lessonDate) }.getOrNull()
            }
            status != schedule.status ||
                    timeFormatted != schedule.safeStartTime ||
                    origDate == null || sdfShort.format(selDate) != sdfShort.format(origDate) ||
                    durationEdit != schedule.durationMinutes ||
                    notesEdit != (schedule.notes ?: "") ||
                    predIdEdit != schedule.predmetId
        }
    }

    val statusColor = statusToColor(status)
    // Any status outside the four known values gets the calendar icon, just as statusToColor falls
    // back to gray and statusLabel shows the raw value.
    val statusIcon = when (status) {
        "completed" -> Icons.Default.CheckCircle
        "confirmed" -> Icons.Default.Schedule
        "cancelled" -> Icons.Default.Cancel
        "waiting"   -> Icons.Default.HourglassTop
        else        -> Icons.Default.CalendarMonth
    }

    // ── загрузка данных ───────────────────────────────────────────────────────
    fun loadDetail() {
        scope.launch {
            // Any network or parse failure is swallowed and lessonDetail keeps its previous value.
            // Gson turns untyped JSON numbers in this map into Double.
            runCatching {
                val raw = authManager.client.get(
                    authManager.getApi(), "lesson_detail", "ln" to schedule.lessonId
                )
                val root = JsonParser.parseString(raw).asJsonObject
                val t: Type = object : TypeToken<Map<String,Any>>() {}.type
                @Suppress("UNCHECKED_CAST")
                lessonDetail = gson.fromJson(root.getAsJsonObject("lesson_detail"), t)
            }
        }
    }

    // список предметов загружается только для администратора
    fun loadPredmets() {
        // Non-admins keep an empty subject list. The picker button below is shown only to admins,
        // so their list is never opened.
        if (!authManager.isAdmin()) return
        scope.launch {
            runCatching {
                val rawPrem = authManager.client.get(authManager.getApi(), "premets")
                val arr = JsonParser.parseString(rawPrem).asJsonArray
                val result = mutableListOf<Pair<String,MutableList<PredmetOption>>>()
                // Elements that are not objects or have no "group" are skipped. A missing subgroup
                // id or name becomes "".
                arr.forEach { el ->
                    if (!el.isJsonObject) return@forEach
                    val obj = el.asJsonObject
                    val grp = obj["group"]?.asString ?: return@forEach
                    val sub = obj.getAsJsonArray("subgroups")?.map { s ->
                        val so = s.asJsonObject
                        PredmetOption(so["id"]?.asString ?: "", so["name"]?.asString ?: "", grp)
                    } ?: emptyList()
                    // Entries with an already seen group name are merged into that group, which
                    // keeps its first-seen position.
                    val existing = result.find { it.first == grp }
                    if (existing != null) existing.second.addAll(sub)
                    else result.add(grp to sub.toMutableList())
                }
                // Published once, after the whole array is read, so the picker never sees a
                // half-built list.
                predmets = result.map { it.first to it.second }
            }
        }
    }

    // уведомления + подтверждение статуса
    fun loadNotifications() {
        scope.launch {
            runCatching {
                val raw = authManager.client.get(
                    authManager.getApi(), "getLessonNotifications", "ln" to schedule.lessonId
                )
                val root = JsonParser.parseString(raw).asJsonObject
                val nList: Type = object : TypeToken<List<NotifItem>>() {}.type
                notifs = gson.fromJson(root.getAsJsonArray("notifications"), nList)
                val confirms: List<StatusConfirm> = gson.fromJson(
                    root.getAsJsonArray("status_confirms"),
                    object : TypeToken<List<StatusConfirm>>() {}.type
                )
                // Only an explicit true counts. A null isConfirmed is treated as not confirmed.
                confirmedStatus = confirms.firstOrNull { it.isConfirmed == true }
            }
        }
    }

    // Every field is sent, changed or not. The date goes as yyyy-MM-dd, and hour and minute as
    // separate integers. Both messages are cleared first so an old result never shows next to a
    // new attempt.
    fun save() {
        scope.launch {
            saving = true; errorMsg = null; successMsg = null
            runCatching {
                authManager.client.put(
                    authManager.apiUrl("lesson"),
                    token = authManager.getToken(),
                    body = mapOf(
                        "lesson_id"   to schedule.lessonId,
                        "predmet_id"  to predIdEdit,
                        "lesson_date" to SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selDate),
                        "hour"        to selHour,
                        "minute"      to selMinute,
                        "duration"    to durationEdit,
                        "status"      to status,
                        "notes"       to notesEdit
                    )
                )
            }.onSuccess { successMsg = "Сохранено"; onChanged(); loadDetail() }
                .onFailure { errorMsg = "Ошибка: ${it.message}" }
            // Runs after either outcome, because runCatching keeps failures inside this coroutine.
            saving = false
        }
    }

    // Nothing is removed here. The same PUT as save() sets the status to "cancelled" with an empty
    // cancel_comment.
    fun deleteLesson() {
        scope.launch {
            runCatching {
                authManager.client.put(
                    authManager.apiUrl("lesson"),
                    token = authManager.getToken(),
                    body = mapOf(
                        "lesson_id" to schedule.lessonId,
                        "status"    to "cancelled",
                        "cancel_comment" to ""
                    )
                )
            }.onSuccess { onChanged(); onDismiss() }
                .onFailure { errorMsg = "Ошибка удаления"; deleting = false }
        }
    }

    // Runs once when the screen enters composition. The three loads are separate coroutines, so
    // they run concurrently and may finish in any order.
    LaunchedEffect(Unit) {
        loadPredmets()
        loadDetail()
        loadNotifications()
    }

    // ── пикеры ────────────────────────────────────────────────────────────────
    if (showDatePicker) {
        // The state lives only while the dialog is shown, so each opening starts from the current
        // selDate.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selDate.time)
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { selDate = Date(it) }
                    showDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Отмена") }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }
    if (showTimePicker) {
        val timePickerState = rememberTimePickerState(
            initialHour = selHour, initialMinute = selMinute, is24Hour = true
        )
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    selHour = timePickerState.hour; selMinute = timePickerState.minute
                    showTimePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) { Text("Отмена") }
            },
            text = { TimePicker(state = timePickerState) }
        )
    }

    // ── диалог удаления ────────────────────────────────────────────────────────
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title   = { Text("Удалить урок?") },
            text    = { Text("Это действие нельзя отменить.") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    deleting = true
                    deleteLesson()
                }) { Text("Удалить", color = Color(0xFFE53935)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Отмена") }
            }
        )
    }

    // ── основной экран ────────────────────────────────────────────────────────
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Урок") },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                },
                actions = {
                    if (isChanged) {
                        // The spinner replaces the save button during the request, which blocks a
                        // second concurrent save.
                        if (saving) CircularProgressIndicator(Modifier.padding(end = 16.dp).size(24.dp))
                        else TextButton(onClick = { save() }) { Text("Сохранить") }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SectionCard(predNameEdit, statusIcon) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Статус", fontSize = 14.sp, color = Color.Gray)
                    Spacer(Modifier.weight(1f))
                    StatusBadge(statusLabel(status), statusColor)
                }
                InfoRow("Преподаватель", tutorName)
                if (authManager.isAdmin()) {
                    TextButton(
                        onClick = { showPredmetPicker = true },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) { Text("Выбрать предмет") }
                }
            }

            SectionCard("Дата и время", Icons.Default.CalendarMonth) {
                Box(Modifier.clickable { showDatePicker = true }) {
                    InfoRowWithIcon(
                        Icons.Default.CalendarMonth, "Дата",
                        formatDateRu(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selDate))
                    )
                }
                Box(Modifier.clickable { showTimePicker = true }) {
                    InfoRowWithIcon(Icons.Default.Schedule, "Время", "%02d:%02d".format(selHour, selMinute))
                }
                InfoRow("Длительность", durationLabel(durationEdit))
                // Input that is not an integer, including an empty field, is rejected. The last
                // digit therefore can't be erased; the previous value stays. A leading minus is
                // accepted, so "-5" is stored.
                OutlinedTextField(
                    value = durationEdit.toString(),
                    onValueChange = { v -> v.toIntOrNull()?.let { durationEdit = it } },
                    label = { Text("Минуты") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }

            SectionCard("Статус", statusIcon) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    listOf("waiting", "confirmed", "completed", "cancelled").forEach { s ->
                        FilterChip(
                            selected = status == s,
                            onClick = { status = s },
                            label = { Text(statusLabel(s), fontSize = 12.sp) }
                        )
                    }
                }
            }

            SectionCard("Заметки", Icons.Default.Edit) {
                OutlinedTextField(
                    value = notesEdit,
                    onValueChange = { notesEdit = it },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                )
            }

            // The card is hidden when there are no notifications and no confirmed status.
            if (notifs.isNotEmpty() || confirmedStatus != null) {
                SectionCard("Уведомления", Icons.Default.Notifications) {
                    InfoRow("Отправлено", notifs.size.toString())
                    if (confirmedStatus != null) InfoRow("Статус", "Подтверждён")
                }
            }

            errorMsg?.let { Text(it, color = Color(0xFFE53935), fontSize = 13.sp) }
            successMsg?.let { Text(it, color = statusToColor("completed"), fontSize = 13.sp) }

            if (deleting) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                TextButton(
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Удалить урок", color = Color(0xFFE53935)) }
            }
        }
    }

    // ── выбор предмета из списка ──────────────────────────────────────────────
    if (showPredmetPicker) {
        AlertDialog(
            onDismissRequest = { showPredmetPicker = false },
            confirmButton = {
                TextButton(onClick = { showPredmetPicker = false }) { Text("Отмена") }
            },
            title = { Text("Выбрать предмет") },
            text  = {
                LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    // One header item per group, followed by its subjects. Empty groups still show
                    // their header.
                    predmets.forEach { (group, subs) ->
                        item { HorizontalDivider(); Text(group, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color.Gray, modifier = Modifier.padding(horizontal=12.dp, vertical=6.dp)) }
                        items(subs) { sub ->
                            Text(sub.subgroupName, modifier = Modifier
                                .fillMaxWidth().clickable {
                                    // A non-numeric subgroup id gives a null predIdEdit. That is
                                    // sent as null in save() and counts as a change whenever the
                                    // original id was set.
                                    predIdEdit = sub.subgroupId.toIntOrNull(); predNameEdit = sub.subgroupName
                                    showPredmetPicker = false
                                }.padding(12.dp))
                        }
                    }
                }
            }
        )
    }
}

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

@Composable
private fun InfoRow(label: String, value: String) {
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

private fun statusToColor(s: String) = when (s) {
    "completed" ->Color(0xFF4CAF50)
    "confirmed" ->Color(0xFF294DA6)
    "cancelled" ->Color(0xFFF44336)
    "waiting"   ->Color(0xFFFF9800)
    else        ->Color.Gray
}

private fun statusLabel(s: String) = when (s) {
    "completed" ->"Проведено"
    "confirmed" ->"Подтверждено"
    "cancelled" ->"Отменено"
    "waiting"   ->"Ожидание"
    else        ->s
}

/**
 * 45 gives "45 мин", 60 gives "1 ч", and 90 gives "1 ч 30 мин". Negative values take the first
 * branch.
 */
private fun durationLabel(min: Int) =
    if (min < 60) "$min мин" else "${min / 60} ч${if (min % 60 != 0) " ${min % 60} мин" else ""}"

/**
 * Text that fits neither format is returned unchanged, so the screen never shows an empty date.
 */
private fun formatDateRu(dateStr: String): String {
    val sdf = SimpleDateFormat("d MMMM yyyy, EEEE", Locale("ru"))
    val d   = listOf("yyyy-MM-dd","dd.MM.yyyy").firstNotNullOfOrNull { fmt ->
        runCatching { SimpleDateFormat(fmt, Locale("ru")).parse(dateStr) }.getOrNull()
    } ?: return dateStr
    return sdf.format(d)
}
