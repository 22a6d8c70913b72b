/*
 * Click handler that asks for confirmation before a day is deleted by putting this tutor into the
 * confirmation state, which both dialog buttons later clear.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.runtime.MutableState
import ru.galbeno.app.data.model.TutorData

internal class RequestDeleteDay(
    private val tutor: TutorData,
    private val deleteDayConfirmState: MutableState<TutorData?>
) : () -> Unit {
    override fun invoke() = deleteDayConfirmState.setDeleteDayConfirm(tutor)
}
