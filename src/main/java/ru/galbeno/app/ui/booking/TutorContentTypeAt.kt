/*
 * Adapts a per-tutor content type function into one that takes a lazy-list index.
 */
package ru.galbeno.app.ui.booking

import ru.galbeno.app.data.model.BookingTutor

class TutorContentTypeAt(
    private val items: List<BookingTutor>,
    private val contentType: (BookingTutor) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
