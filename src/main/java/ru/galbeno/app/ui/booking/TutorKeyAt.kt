/*
 * Turns a lazy-list index into the key computed for the tutor at that position.
 */
package ru.galbeno.app.ui.booking

import ru.galbeno.app.data.model.BookingTutor

class TutorKeyAt(
    private val items: List<BookingTutor>,
    private val key: (BookingTutor) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
