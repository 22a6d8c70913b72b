/*
 * Maps a lazy-list index to the key computed from that slot string.
 */
package ru.galbeno.app.ui.booking

class SlotKeyAt(
    private val items: List<String>,
    private val key: (String) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
