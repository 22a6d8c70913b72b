/*
 * Shows which admins created and last changed a schedule entry as labelled rows in a column,
 * skipping any name that is null or empty.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.galbeno.app.data.model.ScheduleItem

@Composable
internal fun ColumnScope.AdminInfoContent(schedule: ScheduleItem) {
    val createdByFio = schedule.createdByAdminFio?.takeIf { it.isNotEmpty() }
    if (createdByFio != null) InfoRow("Создано", createdByFio)
    val updatedByFio = schedule.updatedByAdminFio?.takeIf { it.isNotEmpty() }
    if (updatedByFio != null) {
        // The divider belongs to the update row alone, so it is still drawn when the creation row
        // was skipped.
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
        InfoRow("Изменено", updatedByFio)
    }
}
