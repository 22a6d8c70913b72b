/*
 * Shows a Material 3 time picker bound to the caller's TimePickerState.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable

/**
 * The opt-in is required because the Material 3 TimePicker API is experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LessonDetailScreenTimePicker(tpState: TimePickerState) {
    TimePicker(state = tpState)
}
