/*
 * Keeps one process-wide, newest-first list of logged requests and publishes it as a read-only
 * state flow, so observers see each change. log wraps its arguments in an entry and swaps in a new
 * list; clear empties it.
 */
package ru.galbeno.app.data.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkLogger {
    private val _entries = MutableStateFlow<List<LogEntry>>(emptyList())
    val entries: StateFlow<List<LogEntry>> = _entries.asStateFlow()

    fun log(
        method: String,
        url: String,
        statusCode: Int?,
        requestBody: String?,
        responseBody: String?,
        error: String?
    ) {
        val entry = LogEntry(
            method = method,
            url = url,
            statusCode = statusCode,
            requestBody = requestBody,
            responseBody = responseBody,
            error = error
        )
        // Newest first; keep at most 200 entries
        _entries.value = _entries.value.toMutableList().apply {
            add(0, entry)
            // New entries go in at index 0, so the last item is always the oldest, and one removal
            // per call is enough to hold the cap.
            if (size > 200) removeLast()
        }
    }

    fun clear() { _entries.value = emptyList() }
}
