/*
 * Fetches all predmet options from the server, groups them by the response's top-level key and
 * publishes the sorted groups into a Compose state.
 */
package ru.galbeno.app.ui.lessondetail

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import ru.galbeno.app.data.auth.AuthManager
import ru.galbeno.app.data.model.PredmetOption

internal suspend fun loadPredmets(
    authManager: AuthManager,
    gson: Gson,
    predmetGroups: MutableState<List<Pair<String, List<PredmetOption>>>>
) {
    try {
        val json = authManager.get("/mobile/predmets/all")
        // The outer key names the group, the inner key is the option name, and its map carries the
        // numeric id.
        val allPredmets: Map<String, Map<String, Map<String, Any?>>> = gson.fromJson(json, PredmetsMapTypeToken().type)
        val groups = ArrayList<Pair<String, List<PredmetOption>>>(allPredmets.size)
        for ((klass, catMap) in allPredmets) {
            val options = catMap.map { (name, data) ->
                val id = (data["id"] as? Number)?.toInt()
                if (id != null) PredmetOption(id, name) else null
            }.filterNotNull().sortedWith(PredmetNameComparator())
            groups.add(klass to options)
        }
        predmetGroups.value = groups.sortedWith(PredmetPairComparator())
    } catch (_: Exception) {}
}
