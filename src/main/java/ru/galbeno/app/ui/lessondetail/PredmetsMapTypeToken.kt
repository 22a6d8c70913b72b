/*
 * Gives Gson a two-level nested map ending in string-keyed Any? values.
 */
package ru.galbeno.app.ui.lessondetail

import com.google.gson.reflect.TypeToken

internal class PredmetsMapTypeToken : TypeToken<Map<String, Map<String, Map<String, Any?>>>>()
