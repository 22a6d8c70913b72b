/*
 * Adapts a content-type function to a list index by applying it to the item at that position.
 */
package ru.galbeno.app.ui.settings

class NetworkLogContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
