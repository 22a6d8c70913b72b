/*
 * Gives Gson the Map<String, Any?> type for the notifications reply.
 */
package ru.galbeno.app.ui.lessondetail

import com.google.gson.reflect.TypeToken

internal class NotificationsMapTypeToken : TypeToken<Map<String, Any?>>()
