package ru.galbeno.app.data.auth

import android.content.Context

/**
 * Key-value store for secrets such as the auth token, kept in a private preferences file of its
 * own so it survives an app restart and is separate from the default preferences.
 */
object SecureStorage {
    private const val PREFS_NAME = "secure_storage"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun load(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun delete(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
