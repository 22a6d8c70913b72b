/*
 * Renders the editable rows of a lesson (date, start time, duration, subject, status) plus
 * optional error and success lines, and writes every change straight into state holders passed in
 * by the caller. The date, time and subject rows only raise their show flags to true and nothing
 * here lowers them. The duration and status rows open their own dropdown menus, whose open or
 * closed state is kept locally. Content is a ColumnScope extension, so it has to be called inside
 * a Column, where its rows stack in a fixed order separated by dividers inset 16 dp from the
 * start.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Содержимое секции занятия — дата, время, длительность, предмет, статус.
 */
internal class LessonDetailSectionContent(
    private val showDatePicker: MutableState<Boolean>,
    private val selectedDate: MutableState<Date>,
    private val showTimePicker: MutableState<Boolean>,
    private val selectedTimeHour: MutableState<Int>,
    private val selectedTimeMinute: MutableState<Int>,
    private val durationMinutes: MutableState<Int>,
    private val showPredmetSheet: MutableState<Boolean>,
    private val predmetName: MutableState<String>,
    private val status: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val successMsg: MutableState<String?>,
) {
    /**
     * Reading the .value of the holders during composition makes Compose recompose this block
     * whenever the caller or a menu changes them.
     */
    @Composable
    fun ColumnScope.Content() {
        // ── Дата ──────────────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = { showDatePicker.value = true })
                .padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Дата", color = Color.Gray, fontSize = 14.sp)
            // The weighted spacer takes all the free width in the row, which pushes the value text
            // to the right edge.
            Spacer(Modifier.weight(1f))
            // The date shows as the day number, the full month name in Russian and a four-digit
            // year. The formatter is built again on every recomposition.
            Text(
                SimpleDateFormat("d MMMM yyyy", Locale("ru")).format(selectedDate.value),
                color = BluePrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
            )
        }
        // Each divider is inset 16 dp, in line with the horizontal padding of the rows.
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

        // ── Время ─────────────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = { showTimePicker.value = true })
                .padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Начало", color = Color.Gray, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // The values are zero-padded to two digits, so hour 9 and minute 5 show as 09:05.
            Text(
                String.format("%02d:%02d", selectedTimeHour.value, selectedTimeMinute.value),
                color = BluePrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
            )
        }
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

        // ── Длительность (выпадающий список) ──────────────────────────────────
        val durations = listOf(30, 45, 60, 90, 120)
        // remember has no keys, so the menu's open flag survives recomposition but is private to
        // this call and never reaches the caller.
        var showDuration by remember { mutableStateOf(false) }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { showDuration = true }
                .padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Длительность", color = Color.Gray, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // The Box groups the value text and the menu, so the dropdown opens from the value at
            // the right side rather than from the label.
            Box {
                Text(
                    durationLabel(durationMinutes.value),
                    color = BluePrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                )
                // Closing the menu by tapping outside it leaves durationMinutes as it was.
                DropdownMenu(
                    expanded = showDuration,
                    onDismissRequest = { showDuration = false },
                ) {
                    // The menu offers only the five listed durations. A durationMinutes value
                    // outside the list is still shown through durationLabel but can't be picked
                    // again once it is changed.
                    durations.forEach { min ->
                        DropdownMenuItem(
                            text = { Text(durationLabel(min)) },
                            onClick = {
                                durationMinutes.value = min
                                showDuration = false
                            },
                        )
                    }
                }
            }
        }
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

        // ── Предмет ───────────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { showPredmetSheet.value = true }
                .padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Предмет", color = Color.Gray, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            // The subject name is shown exactly as stored, so an empty name leaves only the
            // chevron on the right.
            Text(predmetName.value, color = BluePrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.width(4.dp))
            // A null content description means screen readers skip the icon.
            Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(14.dp), tint = Color.Gray)
        }
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))

        // ── Статус (выпадающий список) ────────────────────────────────────────
        val statuses = listOf(
            "waiting" to "Ожидание",
            "confirmed" to "Подтверждено",
            "completed" to "Проведено",
            "cancelled" to "Отменено",
        )
        // The status menu keeps its own local open flag, which is separate from showDuration, so
        // the two menus open on their own.
        var showStatus by remember { mutableStateOf(false) }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { showStatus = true }
                .padding(horizontal = 16.dp, vertical = 11.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text("Статус", color = Color.Gray, fontSize = 14.sp)
            Spacer(Modifier.weight(1f))
            Box {
                // The label and the colour both come from the stored key, not from the Russian
                // label. Picking "Проведено", for example, stores "completed" in status.
                Text(
                    statusLabel(status.value),
                    color = statusToColor(status.value), fontSize = 14.sp, fontWeight = FontWeight.Medium,
                )
                DropdownMenu(
                    expanded = showStatus,
                    onDismissRequest = { showStatus = false },
                ) {
                    // Each pair is destructured so that the key is written to status and only the
                    // label is shown to the user.
                    statuses.forEach { (key, label) ->
                        DropdownMenuItem(
                            text = { Text(label) },
                            onClick = {
                                status.value = key
                                showStatus = false
                            },
                        )
                    }
                }
            }
        }

        // ── Ошибки / успех ────────────────────────────────────────────────────
        errorMsg.value?.let { err ->
            HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
            // An error line appears only while errorMsg is not null. It gets its own divider above
            // it, because the status row ends without one.
            Text(err, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.Red, fontSize = 12.sp)
        }
        // The success check is separate from the error check, so when both holders are set, both
        // lines are shown, the error first.
        successMsg.value?.let { msg ->
            HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
            // The success text is drawn green with a fixed ARGB colour instead of a theme colour.
            Text(msg, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color(0xFF4CAF50), fontSize = 12.sp)
        }
    }
}
