package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Лямбда #4 — отмена выбора даты: закрывает DatePicker.
 */
@Composable
internal fun LessonDetailScreen4(
    onShowDatePicker: (Boolean) -> Unit,
) {
    // Closes the picker without writing a date, so the earlier selection stays.
    TextButton(onClick = { onShowDatePicker(false) }) { Text("Отмена") }
}
