/*
 * Key function that ignores its item and always returns null.
 */
package ru.galbeno.app.ui.schedule

internal object NullItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any) = null
}
