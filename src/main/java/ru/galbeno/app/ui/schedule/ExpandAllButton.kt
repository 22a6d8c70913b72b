/*
 * Renders an icon button that flips the all-expanded flag and then makes the set of expanded tutor
 * ids match it.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.galbeno.app.data.model.TutorData

@Composable
internal fun ExpandAllButton(tutors: List<TutorData>, allExpandedState: MutableState<Boolean>, expandedState: MutableState<Set<Int>>) {
    IconButton(
        onClick = remember(tutors) { { allExpandedState.toggleAllExpanded(); expandedState.setExpandedIds(if (allExpandedState.isAllExpanded) tutors.map { it.tyutorId }.toMutableSet() else mutableSetOf()) } },
        content = { ExpandToggleIcon(allExpandedState) }
    )
}
