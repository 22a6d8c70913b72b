/*
 * Renders the notification row for each lazy-list index. It looks up the item at that index and
 * pairs it with remembered click and detail callbacks. The click callback is built with the shared
 * selected-notification state.
 */
package ru.galbeno.app.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.galbeno.app.data.model.AppNotification

class ItemContent(
    private val items: List<AppNotification>,
    private val selected: MutableState<AppNotification?>,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope , index: Int) {
        // Throws if index is outside items, so the lazy list's count must match this list.
        val item = items[index]
        // Row callbacks are recreated only when the notification instance changes
        val onClick = remember(item) { notificationClickAction(item, selected) }
        val onDetail = remember(item) { notificationDetailAction(item) }
        NotificationRow(
            notification = item,
            onClick = onClick,
            onDetail = onDetail,
        )
    }
}
