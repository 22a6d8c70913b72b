/*
 * Renders the settings screen: the signed-in user's name, role and linked people, a logout button
 * and a list of the recorded network requests, all read from AuthManager and NetworkLogger state
 * flows so the screen recomposes when they change. Tapping a log row puts that entry into
 * selectedEntry. While an entry is set, LogEntryDetail takes the whole screen, and its back button
 * clears the entry to bring the list back. The list takes row keys and content types from
 * NetworkLogKeyAt and NetworkLogContentTypeAt, built over the same entries list that sets the row
 * count.
 */
package ru.galbeno.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.network.LogEntry
import ru.galbeno.app.data.network.NetworkLogger
import ru.galbeno.app.data.push.PushManager

/**
 * Настройки: учётная запись, журнал сетевых запросов и выход.
 */
@Composable
fun SettingsScreen(authManager: AuthManager, modifier: Modifier = Modifier) {
    // Taken here, outside the click handler, because LocalContext can only be read during
    // composition; the click uses its applicationContext.
    val context = LocalContext.current
    val userName by authManager.userName.collectAsState()
    // roleLabel reads the current role, so the role flow is collected to recompose on a change.
    authManager.userType.collectAsState().value
    val linkedClientName by authManager.linkedClientName.collectAsState()
    val linkedParentName by authManager.linkedParentName.collectAsState()
    // A clear or a new request replaces this list, which recomposes the log below.
    val entries by NetworkLogger.entries.collectAsState()
    // Holds the entry whose detail is open; null means the list is shown.
    val selectedEntry = remember { mutableStateOf<LogEntry?>(null) }

    // The early return skips the whole list while a detail is open. Every state read above runs in
    // both branches, so the same flows stay collected.
    selectedEntry.value?.let { entry ->
        LogEntryDetail(entry, modifier, onDismiss = { selectedEntry.value = null })
        return
    }

    Column(modifier = modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(title = { Text("Настройки", fontWeight = FontWeight.Bold) })
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(userName, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // roleLabel is a plain property, not a flow; the collected userType above is what
            // makes this line pick up a role change.
            Text(authManager.roleLabel, color = Color.Gray, fontSize = 14.sp)
            // Each linked-name row appears only when its name is non-null, so a user with neither
            // link shows just the name and role.
            linkedClientName?.let { Text("Ученик: $it", fontSize = 14.sp) }
            linkedParentName?.let { Text("Родитель: $it", fontSize = 14.sp) }
            Spacer(Modifier.padding(4.dp))
            Button(
                onClick = {
                    // The device is unregistered while the token is still stored.
                    PushManager.unregister(context.applicationContext)
                    authManager.logout()
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Выйти", fontWeight = FontWeight.SemiBold) }
        }
        HorizontalDivider()
        Row(Modifier.fillMaxWidth().padding(start = 16.dp)) {
            Text("Журнал запросов", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(vertical = 12.dp))
            // The click only calls NetworkLogger.clear(); the list empties once the entries flow
            // emits its new value.
            TextButton(onClick = { NetworkLogger.clear() }) { Text("Очистить") }
        }
        HorizontalDivider()
        // Built once per composition from the current entries and selectedEntry, then called for
        // each row with the item scope and its index.
        val content = NetworkLogItemContent(entries, selectedEntry)
        LazyColumn(Modifier.fillMaxSize()) {
            // count, key and contentType all read the same entries list, so every index handed to
            // them is in range. Keying rows by LogEntry.id lets a row keep its identity when
            // entries are added or removed.
            items(
                count = entries.size,
                key = NetworkLogKeyAt({ (it as LogEntry).id }, entries),
                contentType = NetworkLogContentTypeAt(NetworkLogDefaultKey, entries)
            ) { index -> content(this, index) }
        }
    }
}

/**
 * Shows each field of one log entry as a grey label over a monospace value, with a back arrow that
 * calls onDismiss.
 */
@Composable
private fun LogEntryDetail(entry: LogEntry, modifier: Modifier, onDismiss: () -> Unit) {
    Column(modifier.fillMaxSize()) {
        CenterAlignedTopAppBar(
            title = { Text("Запрос", fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onDismiss) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } }
        )
        // Lets the user select and copy the URL, bodies and error text.
        SelectionContainer {
            // Scrolls vertically because request and response bodies can be taller than the
            // screen.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                // Fields whose value is null are skipped. A missing status code becomes "—"
                // instead, so the status row always shows, e.g. statusCode 404 gives "404" and
                // null gives "—".
                listOf(
                    "Метод" to entry.method,
                    "URL" to entry.url,
                    "Статус" to (entry.statusCode?.toString() ?: "—"),
                    "Время" to entry.timeString,
                    "Тело запроса" to entry.requestBody,
                    "Тело ответа" to entry.responseBody,
                    "Ошибка" to entry.error
                ).forEach { (label, value) ->
                    if (value != null) {
                        Text(label, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                        Text(value, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }
    }
}
