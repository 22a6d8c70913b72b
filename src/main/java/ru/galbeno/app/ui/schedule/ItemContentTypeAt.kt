/*
 * Maps an index to the content type of items[index]; a bad index throws.
 */
package ru.galbeno.app.ui.schedule

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
