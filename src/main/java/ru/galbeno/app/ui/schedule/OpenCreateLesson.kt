/*
 * Click handler that opens lesson creation for one tutor by storing the tutor's id, short name and
 * work-by-date id, with 0 used when that id is null.
 */
package ru.galbeno.app.ui.schedule

import androidx.compose.runtime.MutableState
import ru.galbeno.app.data.model.TutorData

internal class OpenCreateLesson(
    private val tutor: TutorData,
    private val createLessonState: MutableState<Triple<Int, String, Int>?>
) : () -> Unit {
    override fun invoke() = createLessonState.setCreateLesson(Triple(tutor.tyutorId, tutor.shortName, tutor.workByDateId ?: 0))
}
