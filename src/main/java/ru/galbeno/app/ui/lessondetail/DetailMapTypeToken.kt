/*
 * Carries the full Map<String, Any?> type so Gson can parse detail JSON.
 */
package ru.galbeno.app.ui.lessondetail

import com.google.gson.reflect.TypeToken

internal class DetailMapTypeToken : TypeToken<Map<String, Any?>>()
