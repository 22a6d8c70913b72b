/*
 * Shows the notification list and a detail view for one notification, both fed by
 * NotificationStore. NotificationsScreen collects the store's notifications as state and lists
 * them. It also holds the selected item; while one is selected it renders NotificationDetailScreen
 * in the list's place until onDismiss clears the selection. The detail screen keeps its sending,
 * error and local-answer flags as MutableState objects and passes them to respondToLesson and
 * NotificationDetailColumnContent, which read and write them. Private helpers map a type colour
 * name to a colour and an icon, and format timestamps and lesson dates in Russian.
 */
package ru.galbeno.app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.AppNotification
import ru.galbeno.app.data.notification.NotificationStore
import ru.galbeno.app.ui.theme.BluePrimary

@Composable
fun NotificationsScreen(authManager: AuthManager, modifier: Modifier = Modifier) {
    // Kept as the MutableState object as well as a delegate, so the list's item content can be
    // handed this same state; any write it makes to it switches this screen to the detail view.
    val selectedState = remember { mutableStateOf<AppNotification?>(null) }
    var selected by selectedState
    var showClearConfirm by remember { mutableStateOf(false) }

    // Recomposes whenever the store's notification flow emits a new list, and every branch below
    // reads this one snapshot.
    val notifications by NotificationStore.notifications.collectAsState()

    // While a notification is selected, only its detail screen is composed and the function
    // returns before the dialog and the list. The remembered state above stays in the composition,
    // so closing the detail restores the list with the clear-dialog flag unchanged.
    selected?.let { notif ->
        NotificationDetailScreen(notif, authManager, onDismiss = { selected = null })
        return
    }

    // Only the confirm button calls NotificationStore.clearAll. Cancel and an outside tap just
    // reset the flag, leaving the list untouched.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            title = { Text("Очистить все уведомления?") },
            confirmButton = {
                TextButton(onClick = { NotificationStore.clearAll(); showClearConfirm = false }) {
                    Text("Очистить", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) { Text("Отмена") }
            }
        )
    }

    Column(modifier = modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(
            title = { Text("Уведомления", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                if (notifications.isNotEmpty() && NotificationStore.unreadCount > 0) {
                    // Offered only when the list is non-empty and the store reports at least one
                    // unread item.
                    TextButton(onClick = { NotificationStore.markAllRead() }) { Text("Все прочитаны") }
                }
            },
            actions = {
                if (notifications.isNotEmpty()) {
                    // The delete icon only opens the confirmation dialog; nothing is removed at
                    // this point.
                    IconButton(onClick = { showClearConfirm = true }) {
                        Icon(Icons.Default.Delete, null)
                    }
                }
            }
        )

        // With no notifications there is no list at all, only a centred placeholder with a dimmed
        // icon and two lines of text.
        if (notifications.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.NotificationsOff, null, modifier = Modifier.size(52.dp),
                        tint = Color.Gray.copy(alpha = 0.35f))
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Нет уведомлений", color = Color.Gray, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Здесь будут появляться\nуведомления о занятиях",
                        color = Color.Gray.copy(alpha = 0.6f),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                val itemContent = ItemContent(notifications, selectedState)
                // Keys come from each notification's id, through a lambda that casts the list
                // element to AppNotification. LazyColumn requires unique keys, so two
                // notifications with the same id make it throw. The !! below also throws if keyAt
                // yields null for an index.
                val keyAt = ItemKeyByIndex({ (it as AppNotification).id }, notifications)
                // count is the list size, so the index runs from 0 to size - 1. Each index is
                // rendered by itemContent with the lazy item scope as its receiver.
                items(
                    count = notifications.size,
                    key = { keyAt(it)!! },
                    contentType = ItemContentType(DefaultItemKey, notifications)
                ) { index -> itemContent(this, index) }
            }
        }
    }
}

/**
 * Draws one list entry: the type icon in a tinted circle, the title with a relative time, a
 * two-line body, chips for the type and the answer state, an unread dot and a close button.
 * onClick fires for taps anywhere on the row except the close button, whose own click calls
 * onDetail.
 */
@Composable
internal fun NotificationRow(notification: AppNotification, onClick: () -> Unit, onDetail: () -> Unit) {
    // Colour and icon both come from the same typeColorName, so each type shows a matching pair;
    // unknown names fall back to grey and the bell icon.
    val color = typeToColor(notification.typeColorName)
    val icon = typeToIcon(notification.typeColorName)

    // Modifier order matters here. The first padding acts as an outer margin, the background then
    // fills only the inset area with rounded corners, and the second padding insets the content
    // inside that background. Unread rows get a faint blue fill; read rows get none.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .background(
                if (notification.isRead) Color.Transparent else BluePrimary.copy(alpha = 0.04f),
                RoundedCornerShape(12.dp)
            )
            .padding(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .background(color.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, modifier = Modifier.size(19.dp), tint = color)
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the text column all the width left after the icon circle, the unread
        // dot and the close button.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.Top) {
                // The weighted title takes the space the relative time doesn't need and is cut
                // with an ellipsis after one line, so the time is never pushed off the row.
                Text(
                    notification.title,
                    fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.SemiBold,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    relativeDate(notification.receivedAt),
                    color = Color.Gray.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }

            Text(
                notification.body,
                color = Color.Gray,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.padding(top = 2.dp)
            ) {
                Text(
                    notification.typeLabel,
                    color = color,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .background(color.copy(alpha = 0.10f), RoundedCornerShape(50))
                        .padding(horizontal = 7.dp, vertical = 3.dp)
                )

                // The pending orange chip takes precedence over any stored response while
                // showResponseButtons is true. Otherwise a response of "confirmed" shows green
                // "Приду ✓", any other non-null value shows red "Не приду", and null shows no
                // answer chip.
                if (notification.showResponseButtons) {
                    Text(
                        "Ответ ожидается",
                        color = Color(0xFFFF9800),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .background(Color(0xFFFF9800).copy(alpha = 0.10f), RoundedCornerShape(50))
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                    )
                } else if (notification.response != null) {
                    val rColor = if (notification.response == "confirmed") Color(0xFF4CAF50) else Color.Red
                    val rText = if (notification.response == "confirmed") "Приду ✓" else "Не приду"
                    Text(
                        rText,
                        color = rColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .background(rColor.copy(alpha = 0.10f), RoundedCornerShape(50))
                            .padding(horizontal = 7.dp, vertical = 3.dp)
                    )
                }
            }
        }

        // The small dot appears only for unread rows, matching the bolder title and the tinted
        // background used for them.
        if (!notification.isRead) {
            Spacer(modifier = Modifier.width(4.dp))
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(BluePrimary, CircleShape)
                    .padding(top = 4.dp)
            )
        }
        // The row's second action deletes this one notification.
        IconButton(onClick = onDetail, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Default.Close, "Удалить", modifier = Modifier.size(16.dp), tint = Color.Gray)
        }
    }
}

/**
 * Full view of one notification, built from cards: a header, the lesson date and time, and the
 * body with its received time. An answer section follows. If there is a current response, it shows
 * that response with an undo button; otherwise, when showResponseButtons is true, it shows the
 * answer controls from NotificationDetailColumnContent.
 */
@Composable
fun NotificationDetailScreen(notification: AppNotification, authManager: AuthManager, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Sending, error and local answer are kept as MutableState objects rather than only as
    // delegates. That way respondToLesson and NotificationDetailColumnContent receive the state
    // itself and can update what this screen shows.
    val isSendingState = remember { mutableStateOf(false) }
    val isSending by isSendingState
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    val errorMsg by errorMsgState
    val localResponseState = remember { mutableStateOf<String?>(null) }
    val localResponse by localResponseState
    var showUndoConfirm by remember { mutableStateOf(false) }

    // notification is the object captured when the row was selected, so its response field doesn't
    // change on this screen. An answer set in localResponse therefore takes precedence and
    // switches the answer card at once.
    val currentResponse = localResponse ?: notification.response
    val color = typeToColor(notification.typeColorName)
    val icon = typeToIcon(notification.typeColorName)

    // Sends the attendance response for the lesson and stores it locally on success.
    fun respond(status: String) =
        respondToLesson(notification, scope, authManager, isSendingState, errorMsgState, localResponseState, status)

    // The undo dialog maps its two buttons to different statuses: confirm sends "declined" and
    // dismiss sends "cancelled". Tapping outside only closes the dialog; both buttons close it
    // before sending.
    if (showUndoConfirm) {
        AlertDialog(
            onDismissRequest = { showUndoConfirm = false },
            title = { Text("Отменить ответ?") },
            confirmButton = {
                TextButton(onClick = {
                    showUndoConfirm = false
                    respond("declined")
                }) { Text("Не приду") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showUndoConfirm = false
                    respond("cancelled")
                }) { Text("Отменить ответ") }
            }
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Уведомление", fontWeight = FontWeight.Bold) },
                actions = { IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, null) } }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(icon, null, tint = color)
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(notification.title, color = color, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        Text(notification.typeLabel, color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }

            // Shown only when both lessonDate and lessonTime are present. The date goes through
            // formatLessonDate, which falls back to the raw string if it cannot parse it.
            if (notification.lessonDate != null && notification.lessonTime != null) {
                Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
                    DetailInfoRow(typeToIcon(notification.typeColorName), formatLessonDate(notification.lessonDate), notification.lessonTime)
                }
            }

            Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(notification.body, fontSize = 14.sp)
                    Text(formatDate(notification.receivedAt), color = Color.Gray, fontSize = 12.sp)
                }
            }

            // Any response other than "confirmed" is shown in red as "Не приду". The undo button
            // is disabled while isSending is true, and errorMsg is shown inside this card only
            // when it is non-null.
            if (currentResponse != null) {
                val rColor = if (currentResponse == "confirmed") Color(0xFF4CAF50) else Color.Red
                val rText = if (currentResponse == "confirmed") "Приду ✓" else "Не приду"
                // Card content is laid out as a column, so the answer text, the undo button and
                // the error stack vertically.
                Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = rColor.copy(alpha = 0.08f))) {
                    Text(rText, color = rColor, fontSize = 10.sp)
                    TextButton(onClick = { showUndoConfirm = true }, enabled = !isSending) { Text("Отменить ответ") }
                    errorMsg?.let { Text(it, color = Color.Red, fontSize = 12.sp) }
                }
            } else if (notification.showResponseButtons) {
                Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
                    // NotificationDetailColumnContent returns content that is applied to the
                    // card's ColumnScope receiver. It gets the same state objects as respond, so
                    // once localResponseState is set, the next composition shows the answer card
                    // above instead of this one.
                    NotificationDetailColumnContent(errorMsgState, notification, scope, authManager, isSendingState, localResponseState)(this)
                }
            }
        }
    }
}

/**
 * Places the icon and the grey label on the left; the weighted spacer pushes the medium-weight
 * value to the right edge.
 */
@Composable
private fun DetailInfoRow(icon: ImageVector, label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(17.dp), tint = BluePrimary); Spacer(modifier = Modifier.width(12.dp))
        Text(label, color = Color.Gray, fontSize = 14.sp); Spacer(modifier = Modifier.weight(1f)); Text(value, fontWeight = FontWeight.Medium, fontSize = 14.sp)
    }
}

/**
 * Unknown or empty names reach the else branch and give grey, so a new type name still renders,
 * just untinted.
 */
private fun typeToColor(c: String): Color = when (c) { "blue" -> BluePrimary; "red" -> Color(0xFFF44336); "orange" -> Color(0xFFFF9800); "purple" -> Color(0xFF9C27B0); "green" -> Color(0xFF4CAF50); else -> Color.Gray }
/**
 * Uses the same keys as typeToColor, so a row's icon and tint stay matched. Unknown names fall
 * back to the bell icon, the same one "orange" uses.
 */
private fun typeToIcon(c: String): ImageVector = when (c) { "blue" -> Icons.Default.AddCircle; "red" -> Icons.Default.Cancel; "orange" -> Icons.Default.Notifications; "purple" -> Icons.Default.Sync; "green" -> Icons.Default.CheckCircle; else -> Icons.Default.Notifications }
/**
 * Works in whole seconds since d. Under 60 s gives "только что", under an hour whole minutes, and
 * under a day whole hours; by integer division 150 s gives "2 мин. назад" and 7,200 s gives "2 ч.
 * назад". From 86,400 s on it prints the day, short month and time. A timestamp in the future
 * gives a negative diff and also shows "только что".
 */
private fun relativeDate(d: Long): String { val diff = (System.currentTimeMillis() - d) / 1000; return when { diff < 60 -> "только что"; diff < 3600 -> "${diff/60} мин. назад"; diff < 86400 -> "${diff/3600} ч. назад"; else -> SimpleDateFormat("d MMM, HH:mm", Locale("ru")).format(Date(d)) } }
/**
 * Absolute received time with year and Russian month names, used on the detail card. A new
 * formatter is built per call, so no formatter state is shared.
 */
private fun formatDate(d: Long) = SimpleDateFormat("d MMM yyyy, HH:mm", Locale("ru")).format(Date(d))
/**
 * Parses a yyyy-MM-dd string and re-formats it with the full Russian month and weekday name; any
 * parse failure returns the input unchanged. SimpleDateFormat is lenient by default, so
 * out-of-range fields such as month 13 roll over instead of failing.
 */
private fun formatLessonDate(s: String): String = try { val p = SimpleDateFormat("yyyy-MM-dd", Locale("ru")); val f = SimpleDateFormat("d MMMM yyyy, EEEE", Locale("ru")); f.format(p.parse(s)!!) } catch (_: Exception) { s }
