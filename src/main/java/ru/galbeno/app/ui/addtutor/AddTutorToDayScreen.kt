/*
 * Shows a form for adding one tutor's working hours on a given day: the user picks a tutor, sets
 * start and end times and breaks, and the result is sent to the server. All form state lives in
 * remembered MutableState holders that are passed by reference to the helpers, so writes made
 * inside coroutines from rememberCoroutineScope redraw the screen. loadTutors runs once on first
 * composition to fill the tutor list, while save builds a single-entry "schedules" payload and
 * posts it. Failures from either request are written to errorMsg, which appears in red below the
 * three cards.
 */
package ru.galbeno.app.ui.addtutor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.TutorOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTutorToDayScreen(
    date: Date,
    authManager: AuthManager,
    onDismiss: () -> Unit,
    onAdded: () -> Unit
) {
    // Coroutines launched here are tied to this composition, so leaving the screen cancels any
    // load or save still in flight.
    val scope = rememberCoroutineScope()
    val gson = remember { Gson() }

    val tutors = remember { mutableStateOf<List<TutorOption>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    // Null means no tutor is chosen yet; save returns at once without a request while it stays
    // null.
    val selectedTutorId = remember { mutableStateOf<Int?>(null) }
    // Times are kept as plain strings and sent to the server exactly as entered, with these values
    // as the defaults.
    val startTime = remember { mutableStateOf("09:00") }
    val endTime = remember { mutableStateOf("21:00") }
    val breaks = remember { mutableStateOf<List<BreakInterval>>(emptyList()) }
    val expanded = remember { mutableStateOf(false) }

    // The Unit key makes this run once per entry into composition; loadTutors only launches a
    // coroutine, so the effect itself finishes immediately.
    LaunchedEffect(Unit) {
        loadTutors(scope, authManager, gson, isLoading, tutors, errorMsg)
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { addTutorTitle() },
                navigationIcon = { topBarNavigationIcon(onDismiss) },
                actions = {
                    topBarActions(
                        scope = scope,
                        date = date,
                        authManager = authManager,
                        onAdded = onAdded,
                        onDismiss = onDismiss,
                        selectedTutorId = selectedTutorId,
                        isSaving = isSaving,
                        errorMsg = errorMsg,
                        breaks = breaks,
                        startTime = startTime,
                        endTime = endTime
                    )
                }
            )
        }
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Tutor selector
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                tutorCardContent(isLoading, expanded, tutors, selectedTutorId)
            }

            // Time
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                timeCardContent(startTime, endTime)
            }

            // Breaks
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                breaksCardContent(breaks)
            }

            // A null message hides the error line entirely.
            errorMsg.value?.let {
                Text(it, color = Color.Red, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Sets isLoading for the length of the request and fills tutors with the active entries from the
 * GET response.
 */
private fun loadTutors(
    scope: CoroutineScope,
    authManager: AuthManager,
    gson: Gson,
    isLoading: MutableState<Boolean>,
    tutors: MutableState<List<TutorOption>>,
    errorMsg: MutableState<String?>
) {
    scope.launch {
        isLoading.value = true
        try {
            val json = authManager.get("/mobile/tutors")
            // Gson needs the full generic List type here rather than a raw class in order to build
            // TutorOption elements.
            val listType = TutorOptionListType().type
            // Inactive tutors are dropped so they can never be chosen; a failed request or parse
            // leaves the previous list untouched.
            tutors.value = gson.fromJson<List<TutorOption>>(json, listType).filter { it.isActive }
        } catch (_: Exception) {
            errorMsg.value = "Не удалось загрузить список тьюторов"
        }
        // This runs after the try/catch, so the loading flag is cleared on success and on failure
        // alike.
        isLoading.value = false
    }
}

/**
 * Sends the current form as one schedule entry; nothing happens unless a tutor is selected.
 */
internal fun save(
    scope: CoroutineScope,
    selectedTutorId: MutableState<Int?>,
    date: Date,
    authManager: AuthManager,
    onAdded: () -> Unit,
    onDismiss: () -> Unit,
    isSaving: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    breaks: MutableState<List<BreakInterval>>,
    startTime: MutableState<String>,
    endTime: MutableState<String>
) {
    val tutorId = selectedTutorId.value ?: return
    scope.launch {
        isSaving.value = true
        // A message left over from an earlier attempt is cleared before retrying.
        errorMsg.value = null
        // Locale.US keeps the digits ASCII, and the pattern gives a zero-padded year-month-day
        // string.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val breaksJson = JSONArray()
        // Each break becomes an object with "start" and "end" keys; an empty list yields "[]".
        breaks.value.forEach { b ->
            breaksJson.put(JSONObject().apply {
                put("start", b.start)
                put("end", b.end)
            })
        }

        // "pereruv" carries the breaks array serialized to a string, so the server receives a JSON
        // string value rather than a nested array.
        val body = mapOf(
            "schedules" to listOf(
                mapOf(
                    "tyutor_id" to tutorId,
                    "date" to dateFormat.format(date),
                    "start_time" to startTime.value,
                    "end_time" to endTime.value,
                    "pereruv" to breaksJson.toString()
                )
            )
        )

        try {
            // onAdded and then onDismiss run only if post returns without throwing.
            authManager.post("/mobile/bulk", body)
            onAdded()
            onDismiss()
        } catch (e: AuthManager.ServerException) {
            // The server's message is shown as-is; if it is null, no error text appears.
            errorMsg.value = e.message
        } catch (_: Exception) {
            // Any other failure gets a fixed generic message.
            errorMsg.value = "Ошибка добавления"
        }
        // The saving flag is cleared after every outcome, including after a successful dismiss.
        isSaving.value = false
    }
}
