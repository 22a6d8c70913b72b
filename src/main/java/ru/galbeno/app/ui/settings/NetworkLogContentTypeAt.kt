package ru.galbeno.app.ui.settings

import kotlin.jvm.internal.Lambda

/**
 * Maps a list index to the content type of the item at that index; an index outside items throws.
 */
class NetworkLogContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
