/*
 * Keeps the app's notification inbox as a newest-first list held in a StateFlow and mirrored to
 * SharedPreferences as one JSON string. init must run first: it binds the preferences and loads
 * the stored list. Before that, every change updates only the in-memory list and nothing is
 * persisted. add builds an AppNotification from a push data map. Every mutator builds a new list,
 * publishes it to the flow so collectors see it, then rewrites the whole stored list through save.
 */
package ru.galbeno.app.data.notification

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.galbeno.app.data.model.AppNotification

object NotificationStore {
    private const val PREFS_NAME = "app_notifications"
    private const val KEY_LIST = "notification_list"
    /**
     * Upper bound on stored items: with 100 already held, one more add gives 101 and the oldest
     * one, at the end, is dropped.
     */
    private const val MAX_COUNT = 100

    private val gson = Gson()
    /**
     * Stays null until init, so load and save do nothing before it.
     */
    private var prefs: SharedPreferences? = null
    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications.asStateFlow()

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        load()
    }

    /**
     * Passing the push request's own id lets markRead, setResponse and delete find this entry
     * later; otherwise each call gets a fresh random id.
     */
    fun add(userInfo: Map<String, Any?>, requestId: String = UUID.randomUUID().toString()) {
        val title = userInfo["title"] as? String ?: "Уведомление"
        val body = userInfo["body"] as? String ?: ""
        // Normalize the lesson date to yyyy-MM-dd; keep the raw value if it can't be parsed
        val lessonDateStr = (userInfo["lesson_date"] as? String)?.let {
            // A 10-character value with a dash and no T passes unchanged. A timestamp like
            // yyyy-MM-ddTHH:mm:ss plus a suffix is cut to its first 19 characters, parsed and
            // reformatted to the 10-character date.
            if (it.length == 10 && it.contains("-") && !it.contains("T")) it
            else {
                try {
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        .parse(it.take(19))
                    sdf.format(parsed)
                } catch (e: Exception) {
                    it
                }
            }
        }
        // lesson_id may arrive as a number (42.0 becomes 42) or as text ("42" becomes 42).
        // Non-numeric text or any other type gives null, and then no older entry is replaced.
        val notification = AppNotification(
            id = requestId,
            title = title,
            body = body,
            receivedAt = System.currentTimeMillis(),
            type = userInfo["type"] as? String ?: "info",
            lessonId = when (val v = userInfo["lesson_id"]) {
                is Number -> v.toInt()
                is String -> v.toIntOrNull()
                else -> null
            },
            lessonDate = lessonDateStr,
            lessonTime = userInfo["lesson_time"] as? String,
            predmet = userInfo["predmet"] as? String,
            clientName = userInfo["client_name"] as? String,
            tyutorName = userInfo["tyutor_name"] as? String,
            isRead = false,
            response = null
        )
        // When a lesson id is present, at most one entry per lesson and type survives, and the new
        // one goes to the front.
        val current = _notifications.value.toMutableList()
        // Replace an older notification of the same type for the same lesson
        notification.lessonId?.let { lid ->
            current.removeAll { it.lessonId == lid && it.type == notification.type }
        }
        current.add(0, notification)
        _notifications.value = current.take(MAX_COUNT)
        save()
    }

    /**
     * An unknown id changes nothing and skips the write.
     */
    fun markRead(id: String) {
        val current = _notifications.value.toMutableList()
        val idx = current.indexOfFirst { it.id == id }
        if (idx >= 0) {
            current[idx] = current[idx].copy(isRead = true)
            _notifications.value = current
            save()
        }
    }

    fun markAllRead() {
        // Writes even when every item was already read.
        _notifications.value = _notifications.value.map { it.copy(isRead = true) }
        save()
    }

    fun setResponse(id: String, response: String) {
        val current = _notifications.value.toMutableList()
        val idx = current.indexOfFirst { it.id == id }
        if (idx >= 0) {
            // Recording a response also marks the item read.
            current[idx] = current[idx].copy(isRead = true, response = response)
            _notifications.value = current
            save()
        }
    }

    fun delete(id: String) {
        _notifications.value = _notifications.value.filter { it.id != id }
        save()
    }

    fun clearAll() {
        _notifications.value = emptyList()
        save()
    }

    // Unread count — computed from the current state
    val unreadCount: Int
        get() = _notifications.value.count { !it.isRead }

    /**
     * Leaves the current list as it is when nothing is stored or the JSON fails to parse.
     */
    private fun load() {
        val json = prefs?.getString(KEY_LIST, null) ?: return
        try {
            val type = object : TypeToken<List<AppNotification>>() {}.type
            val list: List<AppNotification> = gson.fromJson(json, type) ?: emptyList()
            _notifications.value = list
        } catch (e: Exception) {}
    }

    private fun save() {
        // The whole list is serialized on each change, and apply writes it to disk asynchronously.
        prefs?.edit()?.putString(KEY_LIST, gson.toJson(_notifications.value))?.apply()
    }
}
