/*
 * Draws the lesson editor's centered top bar with a two-line title, a back button and a save
 * action. The class keeps no state of its own: it holds Compose state objects and callbacks passed
 * in by its owner. On each recomposition the save button reads hasChanges and isSaving. A click
 * launches saveLesson in the given scope, passing it every form state along with the message and
 * cache holders.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.ScheduleItem
import ru.galbeno.app.ui.theme.BluePrimary
import ru.galbeno.app.ui.theme.TextSecondary

/** Top app bar of the lesson edit screen: title, back button and save action. */
internal class LessonDetailTopBar(
    private val schedule: ScheduleItem,
    private val onDismiss: () -> Unit,
    private val authManager: AuthManager,
    private val scope: CoroutineScope,
    private val gson: Gson,
    private val onChanged: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val successMsg: MutableState<String?>,
    private val detailCache: MutableState<Map<String, Any?>>,
    private val predmetId: MutableState<Int?>,
    private val selectedDate: MutableState<Date>,
    private val selectedTimeHour: MutableState<Int>,
    private val selectedTimeMinute: MutableState<Int>,
    private val durationMinutes: MutableState<Int>,
    private val status: MutableState<String>,
    private val notes: MutableState<String>,
    private val hasChanges: State<Boolean>
) {
    /**
     * Declared as invoke so an instance can be called like a composable, as topBar(); the opt-in
     * is needed because CenterAlignedTopAppBar is experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Save is enabled only when hasChanges is true and isSaving is false: with edits made and
        // no save running it is clickable, and while isSaving is true it is disabled. The back
        // button calls onDismiss directly, with no check for unsaved changes.
        CenterAlignedTopAppBar(title = { Column {
            Text(text = "Редактирование занятия", fontWeight = FontWeight.Bold)
            // The client's name is the subtitle; an empty name keeps the two-line title's layout.
            Text(text = schedule.client.fullName, fontSize = 12.sp, color = TextSecondary)
        } }, navigationIcon = { IconButton(onClick = {
            onDismiss()
        }) { Icon(Icons.Default.ArrowBack, contentDescription = "Назад") } }, actions = { androidx.compose.material3.TextButton(onClick = { scope.launch { saveLesson(authManager, schedule, gson, onChanged, isSaving, errorMsg, successMsg, detailCache, predmetId, selectedDate, selectedTimeHour, selectedTimeMinute, durationMinutes, status, notes) } }, enabled = (hasChanges.value && !isSaving.value), colors = ButtonDefaults.textButtonColors(contentColor = BluePrimary)) { if (isSaving.value) {
            // While isSaving is true, a 16 dp spinner replaces the label.
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = BluePrimary)
        } else {
            // The label shows whenever no save is running, even when the button is disabled
            // because nothing has changed.
            Text(text = "Сохранить", fontWeight = FontWeight.Bold)
        } } })
    }
}
