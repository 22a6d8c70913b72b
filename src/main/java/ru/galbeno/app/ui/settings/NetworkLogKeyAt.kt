/*
 * Adapts a key function to a list index by applying it to the item at that position.
 */
package ru.galbeno.app.ui.settings

class NetworkLogKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
