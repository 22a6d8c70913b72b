/*
 * Holds one lesson notification and maps its type string to a Russian label, a color name and
 * whether reminder reply buttons should appear. All three derived properties are recomputed on
 * each read. showResponseButtons reads the mutable response field, so once a response is set, the
 * buttons disappear on the next read.
 */
package ru.galbeno.app.data.model

/**
 * Уведомление приложения:
 * { id, title, body, receivedAt, type, lesson data, isRead, response }
 */
data class AppNotification(
    val id: String,
    val title: String,
    val body: String,
    val receivedAt: Long,
    val type: String,            // created/reminder/confirmed/rescheduled/cancelled
    val lessonId: Int?,
    val lessonDate: String?,
    val lessonTime: String?,
    val predmet: String?,
    val clientName: String?,
    val tyutorName: String?,
    var isRead: Boolean,
    var response: String?
) {
    /** Отображаемая подпись типа уведомления */
    val typeLabel: String get() = when (type) {
        "created"     -> "Новое занятие"
        "reminder"    -> "Напоминание"
        "confirmed"   -> "Занятие подтверждено"
        "rescheduled" -> "Перенос занятия"
        "cancelled"   -> "Отмена занятия"
        else          -> "Уведомление"
    }

    /**
     * An unrecognized type falls back to gray, just as typeLabel falls back to a generic label;
     * for example, "reminder" gives orange.
     */
    val typeColorName: String get() = when (type) {
        "created"     -> "blue"
        "reminder"    -> "orange"
        "confirmed"   -> "green"
        "rescheduled" -> "purple"
        "cancelled"   -> "red"
        else          -> "gray"
    }

    /** Показывать кнопки ответа на напоминание? */
    val showResponseButtons get() = type == "reminder" && lessonId != null && response == null
}
