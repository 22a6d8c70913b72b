/*
 * Maps an index to the key of items[index]; a bad index throws.
 */
package ru.galbeno.app.ui.schedule

internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
