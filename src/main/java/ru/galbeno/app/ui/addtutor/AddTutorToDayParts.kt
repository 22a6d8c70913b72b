package ru.galbeno.app.ui.addtutor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.TutorOption
import ru.galbeno.app.ui.theme.BluePrimary

/** A break inside the working day; id tells apart rows with the same times. */
data class BreakInterval(
    val id: String = UUID.randomUUID().toString(),
    val start: String,
    val end: String
)

@Composable
internal fun addTutorTitle() {
    Text("Добавить тьютора", fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
}

@Composable
internal fun topBarNavigationIcon(onDismiss: () -> Unit) {
    IconButton(onClick = onDismiss) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
}

/** The save action; enabled once a tutor is picked and no save is running. */
@Composable
internal fun topBarActions(
    scope: CoroutineScope, date: Date, authManager: AuthManager, onAdded: () -> Unit, onDismiss: () -> Unit,
    selectedTutorId: MutableState<Int?>, isSaving: MutableState<Boolean>, errorMsg: MutableState<String?>,
    breaks: MutableState<List<BreakInterval>>, startTime: MutableState<String>, endTime: MutableState<String>
) {
    if (isSaving.value) {
        CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp, color = BluePrimary)
    } else {
        TextButton(
            onClick = { save(scope, selectedTutorId, date, authManager, onAdded, onDismiss, isSaving, errorMsg, breaks, startTime, endTime) },
            enabled = selectedTutorId.value != null
        ) { Text("Сохранить", fontWeight = FontWeight.SemiBold) }
    }
}

/** Tutor picker over the loaded active tutors. */
@Composable
internal fun ColumnScope.tutorCardContent(
    isLoading: MutableState<Boolean>, expanded: MutableState<Boolean>,
    tutors: MutableState<List<TutorOption>>, selectedTutorId: MutableState<Int?>
) {
    Column(Modifier.padding(16.dp)) {
        Text("Тьютор", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        if (isLoading.value) {
            CircularProgressIndicator(Modifier.size(24.dp).align(Alignment.CenterHorizontally))
        } else {
            Box {
                Row(Modifier.fillMaxWidth().clickable { expanded.value = true }.padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    val name = tutors.value.firstOrNull { it.id == selectedTutorId.value }?.fio
                    Text(name ?: "Выберите тьютора", color = if (name == null) Color.Gray else BluePrimary,
                        fontSize = 14.sp, modifier = Modifier.weight(1f))
                    Icon(Icons.Default.ArrowDropDown, null, tint = Color.Gray)
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    tutors.value.forEach { t ->
                        DropdownMenuItem(text = { Text(t.fio) }, onClick = { selectedTutorId.value = t.id; expanded.value = false })
                    }
                }
            }
        }
    }
}

/** Start and end of the working day, as "HH:mm" text. */
@Composable
internal fun timeCardContent(startTime: MutableState<String>, endTime: MutableState<String>) {
    Column(Modifier.padding(16.dp)) {
        Text("Время работы", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(startTime.value, { startTime.value = it }, label = { Text("Начало") }, singleLine = true, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(4.dp))
            OutlinedTextField(endTime.value, { endTime.value = it }, label = { Text("Конец") }, singleLine = true, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
internal fun breaksCardContent(breaks: MutableState<List<BreakInterval>>) {
    BreakIntervalsContent(breaks)()
}
