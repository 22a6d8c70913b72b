/*
 * Sends this device's Firebase messaging token to the backend, or removes it there. Each call asks
 * Firebase for the current token asynchronously. Only on success does it read the stored auth
 * token. If that auth token exists, it POSTs JSON to a BASE_URL endpoint on an IO coroutine. Every
 * failure is swallowed, and the response value is never used, so callers get no result or error
 * either way.
 */
package ru.galbeno.app.data.push

import android.content.Context
import android.os.Build

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import ru.galbeno.app.data.auth.SecureStorage

object PushManager {
    /**
     * Read once when the object is first used, so later changes to the system property have no
     * effect.
     */
    private val BASE_URL: String = System.getProperty("galbeno.push.url", "https://app-backend.example/api")

    fun registerIfNeeded(context: Context) {
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                val bearerToken = SecureStorage.load(context, "auth_token") ?: return@addOnSuccessListener
                CoroutineScope(Dispatchers.IO).launch {
                    var conn: HttpURLConnection? = null
                    try {
                        val url = URL("$BASE_URL/device/register")
                        conn = url.openConnection() as HttpURLConnection
                        conn.requestMethod = "POST"
                        conn.setRequestProperty("Content-Type", "application/json")
                        conn.setRequestProperty("Accept", "application/json")
                        conn.setRequestProperty("Authorization", "Bearer $bearerToken")
                        conn.doOutput = true
                        // Closing the writer here finishes the request body before the response is
                        // requested.
                        OutputStreamWriter(conn.outputStream).use { w ->
                            val body = """{"device_token":"$token","platform":"android","device_name":"${Build.MANUFACTURER} ${Build.MODEL}"}"""
                            w.write(body)
                        }
                        conn.responseCode // trigger
                        conn.disconnect()
                    } catch (e: Exception) { conn?.disconnect() }
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Works the same as registerIfNeeded but sends only the token. It still needs the stored auth
     * token, so calling it after that token is gone sends nothing.
     */
    fun unregister(context: Context) {
        try {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                val bearerToken = SecureStorage.load(context, "auth_token") ?: return@addOnSuccessListener
                CoroutineScope(Dispatchers.IO).launch {
                    var conn: HttpURLConnection? = null
                    try {
                        val url = URL("$BASE_URL/device/unregister")
                        conn = url.openConnection() as HttpURLConnection
                        conn.requestMethod = "POST"
                        conn.setRequestProperty("Content-Type", "application/json")
                        conn.setRequestProperty("Accept", "application/json")
                        conn.setRequestProperty("Authorization", "Bearer $bearerToken")
                        conn.doOutput = true
                        OutputStreamWriter(conn.outputStream).use { w ->
                            w.write("""{"device_token":"$token"}""")
                        }
                        conn.responseCode
                        conn.disconnect()
                    } catch (e: Exception) { conn?.disconnect() }
                }
            }
        } catch (e: Exception) {}
    }
}
