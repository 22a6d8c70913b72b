package ru.galbeno.app.ui.settings

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so list items get no explicit key from this default.
 */
object NetworkLogDefaultKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
