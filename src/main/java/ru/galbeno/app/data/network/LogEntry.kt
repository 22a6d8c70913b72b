/*
 * Records one HTTP exchange, stamped by default with a random id and its creation time, and
 * derives an error flag and an hour-minute-second label from it.
 */
package ru.galbeno.app.data.network

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

data class LogEntry(
    val id: String = UUID.randomUUID().toString(),
    val timestamp: Date = Date(),
    val method: String,
    val url: String,
    val statusCode: Int?,
    val requestBody: String?,
    val responseBody: String?,
    val error: String?
) {
    /**
     * A null status also counts as an error.
     */
    val isError: Boolean get() = statusCode == null || statusCode >= 400

    val timeString: String get() {
        val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return fmt.format(timestamp)
    }
}
