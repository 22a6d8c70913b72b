package ru.galbeno.app.ui.lessondetail

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import ru.galbeno.app.ui.theme.BluePrimary
import java.util.Date
import java.util.TimeZone

/**
 * Подтверждение даты в DatePicker: читает выбранную в DatePickerState дату,
 * пишет её в selectedDate и закрывает dialog.
 */
@Composable
internal fun DateConfirmButton(
    dpState: DatePickerState,
    onSelectedDate: (Date) -> Unit,
    onShowDatePicker: (Boolean) -> Unit,
) {
    // If no date is picked, selectedDateMillis is null and the old date stays, but the dialog
    // still closes.
    TextButton(
        onClick = {
            dpState.selectedDateMillis?.let { onSelectedDate(Date(it - TimeZone.getDefault().getOffset(it))) }
            onShowDatePicker(false)
        },
    ) { Text("OK", color = BluePrimary) }
}
