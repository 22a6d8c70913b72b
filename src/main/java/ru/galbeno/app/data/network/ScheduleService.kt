/*
 * Loads one day's schedule from the server and publishes it, with a loading flag and an error
 * message, as read-only state flows. fetch resets the message, requests that day via AuthManager,
 * parses the JSON reply into a map keyed by date and publishes the matching entry.
 */
package ru.galbeno.app.data.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.DaySchedule

class ScheduleService {
    private val _dayData = MutableStateFlow<DaySchedule?>(null)
    val dayData: StateFlow<DaySchedule?> = _dayData.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val gson = Gson()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    suspend fun fetch(date: Date, auth: AuthManager) {
        _isLoading.value = true
        _errorMessage.value = null
        // The same string is both ends of the requested range and the key read from the reply.
        val dateStr = dateFormat.format(date)
        try {
            val response = auth.get("/mobile/schedules?start_date=$dateStr&end_date=$dateStr")
            val type = object : TypeToken<Map<String, DaySchedule>>() {}.type
            val map: Map<String, DaySchedule> = gson.fromJson(response, type)
            // A reply lacking that key yields null, clearing the previous day.
            _dayData.value = map[dateStr]
        } catch (e: CancellationException) {
            // A newer load replaced this one: it leaves no message and no data behind.
            throw e
        } catch (e: AuthManager.ServerException) {
            // Failures keep the previous day's data; only the message changes.
            _errorMessage.value = e.message
        } catch (e: Exception) {
            _errorMessage.value = "Ошибка загрузки"
        }
        _isLoading.value = false
    }
}
