package ru.galbeno.app.ui.settings

import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to the key of the item at that index; an index outside items throws.
 */
class NetworkLogKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
