/*
 * Renders a cancel text button that only asks the caller to hide the date picker, without
 * reporting any date.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Отмена выбора даты: закрывает DatePicker.
 */
@Composable
internal fun DateCancelButton(
    onShowDatePicker: (Boolean) -> Unit,
) {
    TextButton(onClick = { onShowDatePicker(false) }) { Text("Отмена") }
}
