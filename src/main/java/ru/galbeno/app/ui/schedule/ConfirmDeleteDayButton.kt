/*
 * Renders the confirm button of the delete-day dialog: a click asks deleteWorkDay to remove the
 * given tutor's work day for the selected date, then closes the dialog by setting the confirmation
 * state to null.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.TutorData
import ru.galbeno.app.data.network.ScheduleService

@Composable
internal fun ConfirmDeleteDayButton(
    scope: CoroutineScope,
    authManager: AuthManager,
    service: ScheduleService,
    tutor: TutorData,
    deleteError: MutableState<String?>,
    date: MutableState<Date>,
    deleteDayConfirm: MutableState<TutorData?>
) {
    TextButton(
        onClick = remember(scope, authManager, service, tutor) { {
            deleteWorkDay(scope, deleteError, authManager, service, date, tutor)
            deleteDayConfirm.setDeleteDayConfirm(null)
        } },
        content = DeleteDayButtonLabels.delete
    )
}
