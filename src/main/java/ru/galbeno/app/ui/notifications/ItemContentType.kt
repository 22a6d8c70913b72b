/*
 * Maps a lazy-list index to a content type by passing that index's notification to the supplied
 * function.
 */
package ru.galbeno.app.ui.notifications

import ru.galbeno.app.data.model.AppNotification

class ItemContentType(
    private val contentType: (key: AppNotification) -> Any?,
    private val items: List<AppNotification>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
