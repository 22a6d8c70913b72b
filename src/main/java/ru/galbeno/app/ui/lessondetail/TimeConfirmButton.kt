/*
 * Confirms the time dialog by copying the picker state's hour and minute into two separate caller
 * callbacks, then asking for the dialog to close.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import ru.galbeno.app.ui.theme.BluePrimary

/**
 * Подтверждение времени: читает hour/minute из TimePickerState и пишет их в состояния, затем закрывает dialog.
 */
@Composable
internal fun TimeConfirmButton(
    tpState: TimePickerState,
    onSelectedTimeHour: (Int) -> Unit,
    onSelectedTimeMinute: (Int) -> Unit,
    onShowTimePicker: (Boolean) -> Unit,
) {
    // TimePickerState.hour is in 0..23 even in 12-hour mode, so 2:05 PM reports hour 14 and minute
    // 5.
    TextButton(
        onClick = {
            onSelectedTimeHour(tpState.hour)
            onSelectedTimeMinute(tpState.minute)
            onShowTimePicker(false)
        },
    ) { Text("OK", color = BluePrimary) }
}
