/*
 * Renders an editable list of break intervals held in a caller-supplied MutableState, with one row
 * per interval and a button to append another. Every edit, removal or addition builds a new list
 * and assigns it to the state's value rather than mutating in place, so Compose sees a new value
 * and recomposes the rows. The invoke operator lets an instance be called like a composable
 * function.
 */
package ru.galbeno.app.ui.addtutor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Coffee
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class BreakIntervalsContent(
    private val breaks: MutableState<List<BreakInterval>>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Перерывы", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            breaks.value.let { list ->
                list.forEachIndexed { index, iv ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Coffee, null, modifier = Modifier.size(16.dp), tint = Color(0xFFFF9800))
                        Spacer(Modifier.width(8.dp))
                        // Copies the current list and replaces only the element at this row's
                        // index, keeping the text exactly as typed with no time parsing; e.g.
                        // typing "9" into row 1 of [A, B] yields [A, B.copy(start = "9")].
                        OutlinedTextField(iv.start, remember(index, iv) { { value: String -> breaks.value = breaks.value.toMutableList().also { m -> m[index] = iv.copy(start = value) } } }, modifier = Modifier.width(72.dp), singleLine = true)
                        Text(" — ", color = Color.Gray)
                        // Same replacement as the start field, applied to the end time.
                        OutlinedTextField(iv.end, remember(index, iv) { { value: String -> breaks.value = breaks.value.toMutableList().also { m -> m[index] = iv.copy(end = value) } } }, modifier = Modifier.width(72.dp), singleLine = true)
                        Spacer(Modifier.weight(1f))
                        // Removes by id rather than by index, so every interval sharing this id
                        // disappears at once.
                        IconButton(remember(iv) { { breaks.value = breaks.value.filter { it.id != iv.id } } }, modifier = Modifier.size(28.dp)) { Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp)) }
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
            // Appends a fixed 12:00–13:00 interval at the end of the list.
            TextButton({ breaks.value = breaks.value + BreakInterval(start = "12:00", end = "13:00") }) { Text("Добавить перерыв") }
        }
    }
}
