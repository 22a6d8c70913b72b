package ru.galbeno.app.ui.notifications

/**
 * Resolves the key of the list item at the given index.
 */
class ItemKeyByIndex(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws if index is outside the items list; the key function decides the result.
     */
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
