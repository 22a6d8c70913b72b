/*
 * Renders the lesson form as a padded column of rows for subject, start time, duration and status,
 * separated by dividers. The caller owns all shared state and passes it in as MutableState
 * holders, so writes made here go straight back to the caller. The subject and start-time rows
 * only set a boolean flag when tapped. The duration and status rows open local dropdown menus that
 * write the chosen value into the caller's state and then close. When loading is flagged, a
 * spinner takes the subject row's place.
 */
package ru.galbeno.app.ui.createlesson

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Every field except selectedPredmetName is a mutable holder shared with the caller.
 * selectedPredmetName is a plain String captured at construction, so a new subject name appears
 * only when a new instance is built.
 */
internal class CreateLessonColumnContent(
    private val isLoadingState: MutableState<Boolean>,
    private val showPredmetSheetState: MutableState<Boolean>,
    private val selectedPredmetName: String,
    private val predmetIdState: MutableState<Int?>,
    private val showTimePickerState: MutableState<Boolean>,
    private val selectedHourState: MutableState<Int>,
    private val selectedMinuteState: MutableState<Int>,
    private val durationMinutesState: MutableState<Int>,
    private val statusState: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
            Text("Занятие", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
            // Only the subject row is swapped for the spinner; the time, duration and status rows
            // stay visible and clickable while loading.
            if (isLoadingState.value) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp).align(Alignment.CenterHorizontally))
            } else {
                Row(modifier = Modifier.fillMaxWidth().clickable { showPredmetSheetState.value = true }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Предмет", fontSize = 14.sp)
                    Spacer(modifier = Modifier.weight(1f))
                    // A null predmetIdState means no subject is chosen yet, so the name is drawn
                    // gray instead of the accent colour.
                    Text(selectedPredmetName, color = if (predmetIdState.value == null) Color.Gray else BluePrimary, fontSize = 14.sp)
                    Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Gray)
                }
            }
            HorizontalDivider()
            // Tapping sets showTimePickerState to true and nothing in this class resets it, so
            // closing whatever it opens is left to the caller.
            Row(modifier = Modifier.fillMaxWidth().clickable { showTimePickerState.value = true }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Начало", fontSize = 14.sp)
                Spacer(modifier = Modifier.weight(1f))
                // Hour and minute are zero-padded to two digits, so 9 and 5 become "09:05".
                Text(String.format("%02d:%02d", selectedHourState.value, selectedMinuteState.value), color = BluePrimary, fontSize = 14.sp)
            }
            HorizontalDivider()
            val durationOptions = listOf(30, 45, 60, 90, 120)
            // The open/closed flag is remembered locally, so the caller neither sees nor controls
            // whether the menu is open.
            var durationMenuExpanded by remember { mutableStateOf(false) }
            Row(modifier = Modifier.fillMaxWidth().clickable { durationMenuExpanded = true }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Длительность", fontSize = 14.sp)
                Spacer(modifier = Modifier.weight(1f))
                Box {
                    Text(durationLabel(durationMinutesState.value), color = BluePrimary, fontSize = 14.sp)
                    DropdownMenu(expanded = durationMenuExpanded, onDismissRequest = { durationMenuExpanded = false }) {
                        // The check mark goes on the option equal to the current duration; a
                        // stored duration not in durationOptions, such as 75, still gets its label
                        // but no item is checked.
                        durationOptions.forEach { d ->
                            DropdownMenuItem(
                                text = { Text(durationLabel(d)) },
                                onClick = { durationMinutesState.value = d; durationMenuExpanded = false },
                                trailingIcon = { if (d == durationMinutesState.value) Icon(Icons.Default.Check, contentDescription = null, tint = BluePrimary, modifier = Modifier.size(18.dp)) }
                            )
                        }
                    }
                }
            }
            HorizontalDivider()
            // Each pair maps the stored status code to its displayed label; only the code is
            // written to statusState.
            val statusOptions = listOf("waiting" to "Ожидание", "confirmed" to "Подтверждено", "completed" to "Завершено", "cancelled" to "Отменено")
            var statusMenuExpanded by remember { mutableStateOf(false) }
            Row(modifier = Modifier.fillMaxWidth().clickable { statusMenuExpanded = true }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Статус", fontSize = 14.sp)
                Spacer(modifier = Modifier.weight(1f))
                Box {
                    // Unknown status codes are shown as-is
                    val currentLabel = statusOptions.firstOrNull { it.first == statusState.value }?.second ?: statusState.value
                    Text(currentLabel, color = BluePrimary, fontSize = 14.sp)
                    DropdownMenu(expanded = statusMenuExpanded, onDismissRequest = { statusMenuExpanded = false }) {
                        // The pair is destructured so the menu shows the label but the click
                        // stores the code, and the check mark compares codes, not labels.
                        statusOptions.forEach { (value, label) ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = { statusState.value = value; statusMenuExpanded = false },
                                trailingIcon = { if (value == statusState.value) Icon(Icons.Default.Check, contentDescription = null, tint = BluePrimary, modifier = Modifier.size(18.dp)) }
                            )
                        }
                    }
                }
            }
        }
    }
}
