/*
 * Handler that opens the detail view of a clicked lesson by storing the lesson together with its
 * tutor's short name in the shared state.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.runtime.MutableState
import ru.galbeno.app.data.model.ScheduleItem
import ru.galbeno.app.data.model.TutorData

internal class OpenLessonDetail(
    private val tutor: TutorData,
    private val detailState: MutableState<Pair<ScheduleItem, String>?>
) : (ScheduleItem) -> Unit {
    override fun invoke(schedule: ScheduleItem) = detailState.setLessonDetail(schedule to tutor.shortName)
}
