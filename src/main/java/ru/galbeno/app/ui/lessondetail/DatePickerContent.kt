/*
 * Draws the Material date picker as a dialog body; the selection lives in the caller-owned
 * DatePickerState passed in.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable

/**
 * Содержимое DatePickerDialog: рендерит сам пикер.
 */
@Composable
internal fun ColumnScope.DatePickerContent(
    dpState: DatePickerState,
) {
    DatePicker(state = dpState)
}
