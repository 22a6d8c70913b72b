/*
 * Lazy list item that shows the summary bar for the whole tutor list and passes the list on
 * unchanged.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.galbeno.app.data.model.TutorData

@Composable
internal fun LazyItemScope.ScheduleSummaryItem(tutors: List<TutorData>) {
    SummaryBar(tutorsList = tutors)
}
