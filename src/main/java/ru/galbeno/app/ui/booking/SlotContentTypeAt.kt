/*
 * Maps a lazy-list index to a content type by looking up that slot string.
 */
package ru.galbeno.app.ui.booking

class SlotContentTypeAt(
    private val items: List<String>,
    private val contentType: (String) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
