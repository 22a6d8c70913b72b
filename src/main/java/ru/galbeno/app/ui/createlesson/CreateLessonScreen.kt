/*
 * Builds a full-screen form that creates one lesson for a given tutor, date and work-day id, then
 * posts it to the server. On first composition it loads the tutor's subjects, grouped by level,
 * into a list that feeds a pick-one dialog. The client can be an existing one found through a
 * debounced search (searchClients) or a new one typed in by surname, name and phone. Form values
 * live in remembered MutableState holders, and several holders go to ClientSectionContent and
 * CreateLessonColumnContent, so save() sends the values held there. durationLabel turns a minute
 * count into a short Russian label.
 */
package ru.galbeno.app.ui.createlesson

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ClientResult
import ru.galbeno.app.data.model.PredmetOption
import ru.galbeno.app.ui.theme.BluePrimary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateLessonScreen(
    tutorId: Int, tutorName: String, workByDayId: Int, date: Date,
    authManager: AuthManager, onDismiss: () -> Unit, onCreated: () -> Unit
) {
    // The scope is bound to this composition, so the subject load and save coroutines are
    // cancelled when the screen leaves composition.
    val scope   = rememberCoroutineScope()
    // One Gson instance is kept across recompositions and shared with the client search.
    val gson    = remember { Gson() }

    // ── State ─────────────────────────────────────────────────────────────────
    val isNewClientState = remember { mutableStateOf(false) }
    // Each value is kept both as a holder object and as a delegated var, so the holder can go to
    // child composables while this function reads and writes the plain var.
    var isNewClient by isNewClientState
    val clientSearchState = remember { mutableStateOf("") }
    val clientResultsState = remember { mutableStateOf<List<ClientResult>>(emptyList()) }
    val selectedClientState = remember { mutableStateOf<ClientResult?>(null) }
    var selectedClient by selectedClientState
    val isSearchingState = remember { mutableStateOf(false) }
    val newSurnameState = remember { mutableStateOf("") }
    var newSurname by newSurnameState
    val newNameState = remember { mutableStateOf("") }
    var newName by newNameState
    val newPhoneState = remember { mutableStateOf("") }
    var newPhone by newPhoneState
    val predmetIdState = remember { mutableStateOf<Int?>(null) }
    var predmetId by predmetIdState
    // Each pair is a level name and its subjects, filled once by the load below and read by the
    // subject dialog.
    var predmetGroups    by remember { mutableStateOf<List<Pair<String, List<PredmetOption>>>>(emptyList()) }
    val showPredmetSheetState = remember { mutableStateOf(false) }
    var showPredmetSheet by showPredmetSheetState
    // The form starts at 10:00, lasts 60 minutes and has status "waiting" until the user changes
    // them.
    val selectedHourState = remember { mutableStateOf(10) }
    var selectedHour by selectedHourState
    val selectedMinuteState = remember { mutableStateOf(0) }
    var selectedMinute by selectedMinuteState
    val durationState = remember { mutableStateOf(60) }
    var duration by durationState
    val statusState = remember { mutableStateOf("waiting") }
    var status by statusState
    var notes            by remember { mutableStateOf("") }
    val showTimePickerState = remember { mutableStateOf(false) }
    var showTimePicker by showTimePickerState
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    var isSaving         by remember { mutableStateOf(false) }
    // A non-null value is shown in red under the form; save() clears it before each attempt.
    var errError         by remember { mutableStateOf<String?>(null) }

    // These are recomputed on every recomposition; if nothing is picked, or the id is not in the
    // loaded list, the label falls back to "Не выбран".
    val allPredmets = predmetGroups.flatMap { it.second }
    val predmetName = allPredmets.firstOrNull { it.id == predmetId }?.name ?: "Не выбран"

    // A subject is always required; a new client needs all three fields non-empty (spaces alone
    // count as text), and an existing client needs a selection from search.
    val canSave = predmetId != null && run {
        if (isNewClient) newSurname.isNotEmpty() && newName.isNotEmpty() && newPhone.isNotEmpty()
        else selectedClient != null
    }

    // ── Load predmets ─────────────────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // The load runs once, when the screen first enters composition.
        scope.launch {
            isLoading = true
            try {
                val json = authManager.get("/mobile/predmets/$tutorId")
                // The response is parsed as level, then subject name, then a field map, e.g.
                // {"ОГЭ": {"Математика": {"id": 5}}} gives ("ОГЭ", [PredmetOption(5,
                // "Математика")]); Gson reads untyped JSON numbers as Double, hence the Number
                // cast and toInt.
                val raw  = gson.fromJson<Map<String, Map<String, Map<String, Any?>>>>(
                    json, object : TypeToken<Map<String, Map<String, Map<String, Any?>>>>(){}.type
                )
                // Subjects without a numeric "id" are dropped; levels and the subjects inside each
                // level are sorted by plain string order.
                predmetGroups = raw.map { (level, subjects) ->
                    level to subjects.mapNotNull { (subject, data) ->
                        val id = (data["id"] as? Number)?.toInt() ?: return@mapNotNull null
                        PredmetOption(id, subject)
                    }.sortedBy { it.name }
                }.sortedBy { it.first }
            } catch (e: Exception) { errError = "Не удалось загрузить предметы" }
            // The loading flag is cleared after both success and a caught failure; on failure the
            // groups stay empty.
            isLoading = false
        }
    }

    // ── Save ──────────────────────────────────────────────────────────────────
    fun save() {
        // Without a chosen subject nothing is sent; the UI also only calls save() when canSave
        // holds.
        val pid = predmetId ?: return
        scope.launch {
            // The flag swaps the save button for a spinner, so a second tap cannot start another
            // post while one is running.
            isSaving = true; errError = null
            // The date and time go out with ASCII digits, whatever digits the device locale uses.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            try {
                val body = mutableMapOf<String, Any>(
                    "tyutor_id"       to tutorId,
                    "predmet_id"      to pid,
                    "lesson_date"     to sdf.format(date),
                    "start_time"      to "%02d:%02d".format(Locale.US, selectedHour, selectedMinute),
                    "duration_minutes" to duration,
                    "status"          to status,
                    "notes"           to notes,
                    "work_by_date_id" to workByDayId
                )
                // A new client is sent as three text fields, while an existing one is sent only by
                // id, converted to a string.
                if (isNewClient) {
                    body["surname"] = newSurname; body["name"] = newName; body["phone"] = newPhone
                } else {
                    selectedClient?.let { body["client_id"] = it.id.toString() }
                }
                // onCreated and then onDismiss run only if the post returns without throwing; on
                // an exception the form stays open with an error.
                authManager.post("/mobile/schedules", body)
                onCreated(); onDismiss()
            } catch (e: AuthManager.ServerException) { errError = e.message }
            catch (_: Exception) { errError = "Ошибка создания занятия" }
            // The spinner is removed after success and after a caught failure alike.
            isSaving = false
        }
    }

    // ── UI ────────────────────────────────────────────────────────────────────
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Новое занятие", fontWeight = FontWeight.SemiBold, fontSize = 16.sp) },
                navigationIcon = {
                    IconButton(onDismiss) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
                actions = {
                    if (isSaving) CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp, color = BluePrimary)
                    else TextButton({ if (canSave) save() }) { Text("Сохранить", color = if (canSave) BluePrimary else Color.Gray, fontWeight = FontWeight.SemiBold) }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            // ── Tutor info ────────────────────────────────────────────────────
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(Color.White)) {
                // A square tinted badge with a person icon sits beside the tutor's name and the
                // lesson date.
                Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(40.dp).background(BluePrimary.copy(alpha = 0.15f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Person, null, tint = BluePrimary, modifier = Modifier.size(20.dp))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(tutorName, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                        // The date and weekday use Russian names, and the weekday gets a capital
                        // first letter, e.g. "5 марта (Среда)".
                        Text("${SimpleDateFormat("d MMMM", Locale("ru")).format(date)} (${SimpleDateFormat("EEEE", Locale("ru")).format(date).replaceFirstChar { it.uppercase() }})", color = Color.Gray, fontSize = 13.sp)
                    }
                }
            }

            // ── Student section ───────────────────────────────────────────────
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(Color.White)) {
                // The client card reads and writes the same holders that canSave and save() use.
                ClientSectionContent(scope, authManager, gson, isNewClientState, selectedClientState, clientSearchState,
                    newSurnameState, newNameState, newPhoneState, clientResultsState, isSearchingState)
            }

            // ── Lesson parameters ─────────────────────────────────────────────
            val lessonContent = CreateLessonColumnContent(isLoadingState, showPredmetSheetState, predmetName, predmetIdState,
                showTimePickerState, selectedHourState, selectedMinuteState, durationState, statusState)
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(Color.White)) {
                // The lesson parameter block receives the holders for subject, time, duration and
                // status, so the values shown there are the ones sent on save.
                with(lessonContent) { invoke() }
            }

            // ── Notes ─────────────────────────────────────────────────────────
            Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(Color.White)) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Заметки", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    // Notes are optional and are sent as typed, including an empty string.
                    OutlinedTextField(notes, { notes = it }, placeholder = { Text("Комментарий к занятию...", color = Color.Gray) }, modifier = Modifier.fillMaxWidth().height(100.dp), colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = Color(0xFFF5F5F7), unfocusedContainerColor = Color(0xFFF5F5F7), focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent))
                }
            }

            // The last error is shown here until the next save attempt clears it or a new failure
            // replaces it.
            errError?.let { Text(it, color = Color.Red, fontSize = 13.sp) }
        }
    }

    // ── Time picker ───────────────────────────────────────────────────────────
    if (showTimePicker) {
        // The picker starts from the current selection in 24-hour mode; only "Готово" copies its
        // hour and minute back, while "Отмена" or dismissing leaves the old time.
        val tpState = rememberTimePickerState(selectedHour, selectedMinute, is24Hour = true)
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton({ selectedHour = tpState.hour; selectedMinute = tpState.minute; showTimePicker = false }) { Text("Готово") }
            },
            dismissButton = { TextButton({ showTimePicker = false }) { Text("Отмена") } },
            text = { TimePicker(state = tpState) }
        )
    }

    // ── Predmet sheet (simplified dialog) ─────────────────────────────────────
    if (showPredmetSheet) {
        // Tapping a subject row picks it and closes the dialog at once; "Закрыть" closes without
        // changing the choice.
        AlertDialog(
            onDismissRequest = { showPredmetSheet = false },
            confirmButton = { TextButton({ showPredmetSheet = false }) { Text("Закрыть") } },
            title = { Text("Выберите предмет") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Groups appear in the sorted load order; if loading failed the list is empty
                    // and only the title and close button show.
                    predmetGroups.forEach { (group, options) ->
                        Text(group, color = Color.Gray, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
                        options.forEach { option ->
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { predmetId = option.id; showPredmetSheet = false }
                                    .padding(horizontal = 8.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(option.name, modifier = Modifier.weight(1f), fontSize = 15.sp)
                                // A check mark marks the subject that is currently chosen.
                                if (predmetId == option.id) Icon(Icons.Default.Check, null, tint = BluePrimary)
                            }
                        }
                    }
                }
            }
        )
    }
}

// ── Search clients with debounce ──────────────────────────────────────────────
internal fun searchClients(
    scope: CoroutineScope, clientResultsState: MutableState<List<ClientResult>>, isSearchingState: MutableState<Boolean>,
    authManager: AuthManager, gson: Gson, clientSearchState: MutableState<String>, query: String
) {
    // The delegated reads are evaluated when used, so clientSearch inside the coroutine sees the
    // text as it is after the delay, not as it was at the call.
    var clientResults by clientResultsState
    var isSearching by isSearchingState
    val clientSearch by clientSearchState
    // Queries shorter than two characters clear the results without any request; the searching
    // flag is not touched in that case.
    if (query.length < 2) { clientResults = emptyList(); return }
    isSearching = true
    scope.launch {
        // Debounce: typing "Ив" and then "Ива" within 300 ms starts two coroutines, and the first
        // one quits after its delay because the current text "Ива" no longer equals "Ив".
        delay(300)
        // Earlier coroutines are not cancelled; only this check after the delay drops stale
        // queries, so a request that has already started can still finish and overwrite the
        // results.
        if (clientSearch != query) { isSearching = false; return@launch }
        try {
            // The query is URL-encoded so Cyrillic letters, spaces and symbols such as & reach the
            // server as one parameter.
            val encoded = URLEncoder.encode(query, "UTF-8")
            val json = authManager.get("/mobile/search-clients?q=$encoded")
            clientResults = gson.fromJson(json, object : TypeToken<List<ClientResult>>(){}.type)
        } catch (_: Exception) {}
        isSearching = false
    }
}

/**
 * Examples: 45 gives "45 мин", 60 gives "1 ч", 90 gives "1 ч 30 мин", 125 gives "2 ч 5 мин".
 */
internal fun durationLabel(min: Int): String {
    if (min < 60) return "$min мин"
    // Integer division and remainder split the minutes into whole hours and the minutes left over.
    val h = min / 60; val m = min % 60
    return if (m == 0) "$h ч" else "$h ч $m мин"
}
