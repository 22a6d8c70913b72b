/*
 * Gson type token for deserialising a generic List of TutorOption.
 */
package ru.galbeno.app.ui.addtutor

import com.google.gson.reflect.TypeToken
import ru.galbeno.app.data.model.TutorOption

internal class TutorOptionListType : TypeToken<List<TutorOption>>()
