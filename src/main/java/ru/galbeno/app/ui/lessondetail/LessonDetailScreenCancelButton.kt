/*
 * Renders a cancel text button whose only action is setting the caller-owned showTimePicker state
 * to false.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LessonDetailScreenCancelButton(
    showTimePicker: MutableState<Boolean>
) {
    TextButton(onClick = { showTimePicker.value = false }, content = { Text("Отмена") })
}
