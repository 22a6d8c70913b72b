/*
 * Turns a grid index into the content type of the slot string at that position.
 */
package ru.galbeno.app.ui.booking

class SlotSectionContentType(
    private val items: List<String>,
    private val contentType: (String) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
