/*
 * Shows one day's schedule grouped by tutor. ScheduleService holds the fetched day, its loading
 * flag and its error as flows, and the screen refetches whenever the date state changes. Local
 * states pick a full-screen sub-screen (lesson detail, new lesson, add tutor), which replaces the
 * schedule through an early return, or a delete confirmation drawn over it. Every sub-screen
 * reports changes through one shared ReloadDayAction, which clears deleteError and refetches the
 * current date. Card expansion is a set of tutor ids, reset from the expand-all toggle whenever a
 * new day loads.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ScheduleItem
import ru.galbeno.app.data.model.TutorData
import ru.galbeno.app.data.network.ScheduleService
import ru.galbeno.app.ui.addtutor.AddTutorToDayScreen
import ru.galbeno.app.ui.createlesson.CreateLessonScreen
import ru.galbeno.app.ui.lessondetail.LessonDetailScreen
import ru.galbeno.app.ui.lessondetail.statusToColor
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Расписание дня: тьюторы с часами, перерывами и занятиями, переход по дням, фильтр по тьютору.
 */
@Composable
fun ScheduleScreen(authManager: AuthManager, modifier: Modifier = Modifier) {
    // Coroutines launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so that one service instance, with its flows, persists across recompositions.
    val service = remember { ScheduleService() }
    // Starts at the current moment, including its time of day, which shiftDays carries along.
    val date = remember { mutableStateOf(Date()) }
    val dayData by service.dayData.collectAsState()
    val isLoading by service.isLoading.collectAsState()
    val errorMessage by service.errorMessage.collectAsState()

    // A null value means no filter, so every tutor is shown.
    val filterTutorId = remember { mutableStateOf<Int?>(null) }
    val allExpanded = remember { mutableStateOf(true) }
    val expandedIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val lessonDetail = remember { mutableStateOf<Pair<ScheduleItem, String>?>(null) }
    val createLesson = remember { mutableStateOf<Triple<Int, String, Int>?>(null) }
    val deleteDayConfirm = remember { mutableStateOf<TutorData?>(null) }
    // This is kept apart from the service's errorMessage, and it takes priority when both are set.
    val deleteError = remember { mutableStateOf<String?>(null) }
    val showAddTutor = remember { mutableStateOf(false) }
    // Created once but holding the MutableState objects themselves, so each call reads the date
    // shown at that moment, not the date at creation.
    val reload = remember { ReloadDayAction(deleteError, scope, service, authManager, date) }

    // Keyed on the date, so each navigation cancels the previous effect and starts a fetch for the
    // new day.
    LaunchedEffect(date.value) { service.fetch(date.value, authManager) }
    // The list stays empty until the first day arrives.
    val tutors = dayData?.tutors ?: emptyList()
    // A newly loaded day opens expanded or collapsed as the expand-all toggle stands.
    LaunchedEffect(dayData) {
        // For example, with the toggle on and tutors 3 and 7, the set becomes {3, 7}. Manual
        // toggles are discarded whenever dayData changes by equals.
        expandedIds.setExpandedIds(if (allExpanded.isAllExpanded) tutors.map { it.tyutorId }.toSet() else emptySet())
    }

    // The early return replaces the whole schedule, including any open delete dialog, until
    // onDismiss clears the state.
    lessonDetail.value?.let { (schedule, tutorName) ->
        LessonDetailScreen(schedule, tutorName, authManager, onDismiss = { lessonDetail.setLessonDetail(null) }, onChanged = reload)
        return
    }
    // The three values are unpacked in order as tutorId, tutorName and workByDateId, and the day
    // shown is passed along.
    createLesson.value?.let { (tutorId, tutorName, workByDateId) ->
        CreateLessonScreen(tutorId, tutorName, workByDateId, date.value, authManager,
            onDismiss = { createLesson.setCreateLesson(null) }, onCreated = reload)
        return
    }
    // An admin-only screen that adds a tutor to the shown date; reload runs after a successful
    // add.
    if (showAddTutor.value) {
        AddTutorToDayScreen(date.value, authManager, onDismiss = { showAddTutor.value = false }, onAdded = reload)
        return
    }

    // Unlike the sub-screens, this has no early return, so the dialog is drawn over the schedule
    // below.
    deleteDayConfirm.value?.let { tutor ->
        AlertDialog(
            onDismissRequest = { deleteDayConfirm.setDeleteDayConfirm(null) },
            title = { Text("Удалить рабочий день?") },
            text = { Text("${tutor.tyutorFio}: ${tutor.startTime}–${tutor.endTime}") },
            confirmButton = { ConfirmDeleteDayButton(scope, authManager, service, tutor, deleteError, date, deleteDayConfirm) },
            dismissButton = { CancelDeleteDayButton(deleteDayConfirm) }
        )
    }

    // The filter is not reset on a date change, so a day without the chosen tutor shows the empty
    // message.
    val shown = tutors.filter { filterTutorId.value == null || it.tyutorId == filterTutorId.value }
    Column(modifier = modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Moves back one calendar day; the fetch follows from the LaunchedEffect on
                    // date.value.
                    IconButton(onClick = { date.value = shiftDays(date.value, -1) }) { Icon(Icons.Default.ChevronLeft, "Предыдущий день") }
                    // Shows the day number, the month name and a short weekday in Russian; tapping
                    // the text jumps back to today.
                    Text(
                        SimpleDateFormat("d MMMM, EEE", Locale("ru")).format(date.value),
                        fontWeight = FontWeight.Bold, fontSize = 16.sp,
                        modifier = Modifier.clickable { date.value = Date() }
                    )
                    IconButton(onClick = { date.value = shiftDays(date.value, 1) }) { Icon(Icons.Default.ChevronRight, "Следующий день") }
                }
            },
            navigationIcon = { TextButton(onClick = { date.value = Date() }) { Text("Сегодня") } },
            actions = {
                if (authManager.isAdmin) {
                    // Only admins get the add-tutor entry.
                    IconButton(onClick = { showAddTutor.value = true }) { Icon(Icons.Default.PersonAdd, "Добавить тьютора") }
                }
                ExpandAllButton(tutors, allExpanded, expandedIds)
            }
        )
        // The chip row appears only when there are at least two tutors.
        if (tutors.size > 1) {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips receive the current filter id and a setter that writes filterTutorId.
                items(
                    count = tutors.size,
                    key = ItemKeyAt({ (it as TutorData).tyutorId }, tutors),
                    contentType = ItemContentTypeAt({ "tutor_chip" }, tutors),
                    itemContent = tutorFilterChipItem(tutors, filterTutorId.value) { filterTutorId.value = it }
                )
            }
        }
        (deleteError.value ?: errorMessage)?.let { Text(it, color = Color.Red, fontSize = 13.sp, modifier = Modifier.padding(16.dp)) }
        // The spinner shows only before any data exists. On a reload the old list stays visible
        // while loading.
        if (isLoading && dayData == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = BluePrimary) }
        } else if (shown.isEmpty() && errorMessage == null) {
            // Only the service error is checked here. With a fetch error and no tutors shown, the
            // else branch still draws the list with only its summary row.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Нет занятий", color = Color.Gray) }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The summary gets only the filtered tutors.
                item { ScheduleSummaryItem(shown) }
                // Keys are tutor ids, and LazyColumn requires them to be unique within the day.
                // Each callback is remembered per tutor, so it is rebuilt only when that tutor's
                // data changes.
                items(shown, key = { it.tyutorId }, contentType = NullItemKey) { tutor ->
                    TutorCard(
                        tutor = tutor,
                        expanded = tutor.tyutorId in expandedIds.value,
                        isAdmin = authManager.isAdmin,
                        onToggle = remember(tutor) { ToggleTutorExpanded(expandedIds, tutor) },
                        onLesson = remember(tutor) { OpenLessonDetail(tutor, lessonDetail) },
                        onCreateLesson = remember(tutor) { OpenCreateLesson(tutor, createLesson) },
                        onDeleteDay = remember(tutor) { RequestDeleteDay(tutor, deleteDayConfirm) }
                    )
                }
            }
        }
    }
}

/**
 * A tutor card. Tapping the header toggles expansion, and when expanded every lesson row opens its
 * details.
 */
@Composable
private fun TutorCard(
    tutor: TutorData,
    expanded: Boolean,
    isAdmin: Boolean,
    onToggle: () -> Unit,
    onLesson: (ScheduleItem) -> Unit,
    onCreateLesson: () -> Unit,
    onDeleteDay: () -> Unit
) {
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
        // The whole header row toggles expansion, while the admin icon buttons inside it handle
        // their own taps.
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            TutorAvatar(tutor)
            Spacer(Modifier.width(10.dp))
            // Weight 1f takes the spare width, which pushes the buttons and the chevron to the
            // right edge.
            Column(Modifier.weight(1f)) {
                Text(tutor.tyutorFio, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                // The lesson count is shown even while the card is collapsed.
                Text("${tutor.startTime}–${tutor.endTime} · занятий: ${tutor.schedules.size}", color = Color.Gray, fontSize = 12.sp)
                // With no breaks, or with unreadable break data, breaksLabel returns null and the
                // line is omitted.
                breaksLabel(tutor.pereruv)?.let { Text("Перерыв: $it", color = Color(0xFFFF9800), fontSize = 12.sp) }
            }
            if (isAdmin) {
                IconButton(onClick = onCreateLesson) { Icon(Icons.Default.Add, "Новое занятие", tint = BluePrimary) }
                IconButton(onClick = onDeleteDay) { Icon(Icons.Default.Delete, "Удалить день", tint = Color.Red) }
            }
            // The chevron mirrors the expanded flag and has no content description.
            Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint = Color.Gray)
        }
        if (expanded) {
            // sortedBy returns a new sorted list on each recomposition and leaves tutor.schedules
            // unchanged.
            tutor.schedules.sortedBy { it.safeStartTime }.forEach { lesson ->
                Row(Modifier.fillMaxWidth().clickable { onLesson(lesson) }.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    // A fixed width keeps the names column aligned across rows.
                    Text("${lesson.safeStartTime}–${lesson.endTime}", fontWeight = FontWeight.Medium, fontSize = 13.sp, modifier = Modifier.width(96.dp))
                    Column(Modifier.weight(1f)) {
                        Text(lesson.client.fullName, fontSize = 14.sp)
                        Text(lesson.predmetName, color = Color.Gray, fontSize = 12.sp)
                    }
                    Text(lesson.statusLabel, color = statusToColor(lesson.status), fontSize = 12.sp)
                }
            }
        }
    }
}

/** Подпись тьютора в фильтре. */
@Composable
internal fun TutorLabel(tutor: TutorData) {
    Text(tutor.shortName, fontSize = 13.sp)
}

/** Кружок с инициалами тьютора (изображение не загружается). */
@Composable
internal fun TutorAvatar(tutor: TutorData) {
    Box(Modifier.size(24.dp).background(BluePrimary.copy(alpha = 0.15f), CircleShape), contentAlignment = Alignment.Center) {
        // Initials come from the first two non-empty words of tyutorFio. For example, "Иванова
        // Анна Петровна" gives "ИА", because the double space yields an empty piece that is
        // filtered out. An empty name gives an empty circle.
        Text(tutor.tyutorFio.split(" ").filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1) },
            color = BluePrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** Итоги дня: тьюторы, занятия и часы занятий. */
@Composable
internal fun SummaryBar(tutorsList: List<TutorData>) {
    // Lessons from every given tutor are merged into one list, which feeds both the count and the
    // hours.
    val lessons = tutorsList.flatMap { it.schedules }
    // The division is floating point, so 90 + 60 minutes gives 2.5. format uses the default
    // locale, so the decimal separator may be a comma.
    val hours = lessons.sumOf { it.durationMinutes } / 60.0
    Row(Modifier.fillMaxWidth().background(BluePrimary.copy(alpha = 0.08f), RoundedCornerShape(10.dp)).padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween) {
        Text("Тьюторов: ${tutorsList.size}", fontSize = 13.sp)
        Text("Занятий: ${lessons.size}", fontSize = 13.sp)
        Text("Часов: ${"%.1f".format(hours)}", fontSize = 13.sp)
    }
}

/**
 * The label lambdas are stored once as values, so the same instances are reused on every
 * composition.
 */
internal object DeleteDayButtonLabels {
    internal val delete: @Composable RowScope.() -> Unit = @Composable { Text("Удалить", color = Color.Red) }
    internal val cancel: @Composable RowScope.() -> Unit = @Composable { Text("Отмена") }
}

/**
 * Reading this inside composition subscribes the caller to the toggle state.
 */
internal val MutableState<Boolean>.isAllExpanded: Boolean get() = value
/**
 * Flips the toggle.
 */
internal fun MutableState<Boolean>.toggleAllExpanded() { value = !value }
/**
 * These setters differ only by receiver type, so each applies only to the state of its matching
 * type.
 */
internal fun MutableState<Set<Int>>.setExpandedIds(ids: Set<Int>) { value = ids }
internal fun MutableState<TutorData?>.setDeleteDayConfirm(tutor: TutorData?) { value = tutor }
internal fun MutableState<Pair<ScheduleItem, String>?>.setLessonDetail(detail: Pair<ScheduleItem, String>?) { value = detail }
internal fun MutableState<Triple<Int, String, Int>?>.setCreateLesson(args: Triple<Int, String, Int>?) { value = args }

/** Reloads the shown day; a change made elsewhere (lesson, day, tutor) calls it. */
internal fun reloadDay(
    deleteError: MutableState<String?>, scope: CoroutineScope, service: ScheduleService,
    authManager: AuthManager, date: MutableState<Date>
) {
    // The old error is cleared at once, before the fetch starts.
    deleteError.value = null
    // date.value is read when this runs, so the fetch targets the day shown at that moment.
    scope.launch { service.fetch(date.value, authManager) }
}

/** Deletes the tutor's working day of the shown date, then reloads the day. */
internal fun deleteWorkDay(
    scope: CoroutineScope, deleteError: MutableState<String?>, authManager: AuthManager,
    service: ScheduleService, date: MutableState<Date>, tutor: TutorData
) {
    scope.launch {
        // Cleared at the start of each attempt, so only this attempt's outcome is shown.
        deleteError.value = null
        try {
            // A missing workByDateId becomes a ServerException with its own message, so no request
            // is sent and the text is shown like a server error.
            val id = tutor.workByDateId ?: throw AuthManager.ServerException("Рабочий день не найден")
            authManager.delete("/mobile/work-days/$id")
        } catch (e: AuthManager.ServerException) {
            // The server's message is shown as is.
            deleteError.value = e.message
        } catch (_: Exception) {
            // Any other failure gets a generic message.
            deleteError.value = "Ошибка удаления"
        }
        // This sits outside the try, so the day is refetched after both success and failure.
        service.fetch(date.value, authManager)
    }
}

/**
 * Calendar handles month and year rollover, so 31 January plus one gives 1 February. The time of
 * day is kept.
 */
private fun shiftDays(date: Date, days: Int): Date =
    Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_MONTH, days) }.time

/** pereruv is a JSON list of {"start","end"}; shown as "13:00–14:00, …". */
private fun breaksLabel(pereruv: String?): String? = try {
    // A null value is read as "[]", and an empty result becomes null through takeIf. A missing key
    // gives an empty string, so {"start":"13:00"} shows "13:00–". Malformed JSON or a non-object
    // element throws, which the catch turns into null.
    val arr = org.json.JSONArray(pereruv ?: "[]")
    (0 until arr.length()).map { arr.getJSONObject(it) }
        .joinToString(", ") { "${it.optString("start")}–${it.optString("end")}" }.takeIf { it.isNotEmpty() }
} catch (_: Exception) { null }
