/*
 * Renders one row of a lazy list of network log entries, looked up by index in the list given at
 * construction. Tapping a row writes its entry into the shared selectedEntry state, which is the
 * only way this class reports a choice to the rest of the screen. The row shows a status dot, then
 * a header with method, optional status code and time, then the URL, and the item ends with a
 * divider.
 */
package ru.galbeno.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galbeno.app.data.network.LogEntry
import ru.galbeno.app.ui.theme.BluePrimary

class NetworkLogItemContent(
    private val items: List<LogEntry>,
    private val selectedEntry: MutableState<LogEntry?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must come from the same list the lazy list was sized with, since an
        // out-of-range index throws here.
        val entry = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Assigning the captured entry causes anything reading selectedEntry to
                    // recompose with it.
                    selectedEntry.value = entry
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Status dot: red for failed requests, green otherwise
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(
                        if (entry.isError) Color.Red else Color(0xFF4CAF50),
                        CircleShape
                    )
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1 lets the text column take the width left over after the dot and spacer.
            Column(modifier = Modifier.weight(1.0f)) {
                Row {
                    // The method text turns red for error entries, matching the dot.
                    Text(
                        text = entry.method,
                        color = if (entry.isError) Color.Red else BluePrimary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                    // When statusCode is null, both the spacer and the code text are skipped.
                    entry.statusCode?.let { statusCode ->
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = statusCode.toString(),
                            color = if (statusCode >= 400) Color.Red else Color(0xFF4CAF50),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    // This flexible spacer pushes the time to the right edge of the header.
                    Spacer(modifier = Modifier.weight(1.0f))
                    Text(
                        text = entry.timeString,
                        color = Color.Gray,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // One line keeps every row the same height however long the URL is.
                Text(
                    text = entry.url,
                    color = Color.Gray,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    maxLines = 1
                )
            }
        }
        // The divider is part of each item, so the last row gets one too.
        HorizontalDivider()
    }
}
