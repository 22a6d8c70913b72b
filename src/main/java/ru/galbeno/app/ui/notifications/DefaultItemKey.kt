/*
 * Item-key function that gives null for every item passed in.
 */
package ru.galbeno.app.ui.notifications

object DefaultItemKey : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
