/*
 * A key function that returns null for every item, whatever it is given.
 */
package ru.galbeno.app.ui.settings

object NetworkLogDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
