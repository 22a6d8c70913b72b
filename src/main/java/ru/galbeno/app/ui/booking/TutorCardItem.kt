/*
 * Renders the tutor at a lazy-list index as a TutorCard, along with that tutor's slots and both
 * tap callbacks.
 */
package ru.galbeno.app.ui.booking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.galbeno.app.data.model.BookingTutor

class TutorCardItem(
    private val items: List<BookingTutor>,
    private val tutorSlots: Map<String, List<String>>,
    private val onTutorTap: (BookingTutor) -> Unit,
    private val onSlotTap: (BookingTutor, String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tutor = items[index]
        // Slots are looked up by the id's string form, and a tutor with no entry gets an empty
        // list.
        TutorCard(tutor, tutorSlots[tutor.id.toString()] ?: emptyList(), onTutorTap, onSlotTap)
    }
}
