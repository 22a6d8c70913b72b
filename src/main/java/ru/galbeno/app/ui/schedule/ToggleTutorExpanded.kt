/*
 * Click handler that adds this tutor's id to the set of expanded tutors or removes it.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.runtime.MutableState
import ru.galbeno.app.data.model.TutorData

internal class ToggleTutorExpanded(
    private val expandedState: MutableState<Set<Int>>,
    private val tutor: TutorData
) : () -> Unit {
    override fun invoke() {
        // Edits a copy and writes it back through setExpandedIds; for example, {3, 5} with tutor 5
        // becomes {3}.
        val ids = expandedState.value.toMutableSet()
        if (ids.contains(tutor.tyutorId)) ids.remove(tutor.tyutorId) else ids.add(tutor.tyutorId)
        expandedState.setExpandedIds(ids)
    }
}
