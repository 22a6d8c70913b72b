/*
 * Renders the cancel button of the delete-day dialog, which closes the dialog by clearing the
 * shared confirmation state to null and calls no service.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.galbeno.app.data.model.TutorData

@Composable
internal fun CancelDeleteDayButton(deleteDayConfirm: MutableState<TutorData?>) {
    TextButton(
        onClick = remember { { deleteDayConfirm.setDeleteDayConfirm(null) } },
        content = DeleteDayButtonLabels.cancel
    )
}
