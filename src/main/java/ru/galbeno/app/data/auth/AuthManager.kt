/*
 * A view model that holds the signed-in session: it restores a saved token and cached profile on
 * creation, signs in with an optional two-factor step, and clears everything on logout. Each piece
 * of state is a private MutableStateFlow exposed read-only. The token is read from SecureStorage
 * on every access, while profile fields are cached in default shared preferences under the
 * companion keys. login and verify2FA go through call, which wraps post with the loading flag and
 * error messages. A successful response reaches saveAuth, which persists the token and then
 * launches fetchMe. The public HTTP helpers run on the IO dispatcher, log a redacted copy of each
 * exchange and turn error statuses into ServerException.
 */
package ru.galbeno.app.data.auth

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.galbeno.app.data.network.NetworkLogger

/**
 * Coroutines started in viewModelScope are cancelled when the model is cleared, and the
 * Application context lets it reach storage without holding an Activity.
 */
class AuthManager(application: Application) : AndroidViewModel(application) {

    /**
     * One Gson instance serves request bodies, response parsing and log redaction.
     */
    val gson = Gson()

    /**
     * Starts as LoggedOut, and init switches it to LoggedIn when a non-empty token is already
     * stored.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.LoggedOut)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Only call raises and lowers this flag, so fetchMe, logout and direct use of the HTTP helpers
     * leave it unchanged.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _userName = MutableStateFlow("")
    val userName: StateFlow<String> = _userName.asStateFlow()

    private val _userType = MutableStateFlow(UserType.UNKNOWN)
    val userType: StateFlow<UserType> = _userType.asStateFlow()

    /**
     * Null means no id; preferences store it as an int whose default 0 is read back as absent.
     */
    private val _tyutorId = MutableStateFlow<Int?>(null)
    val tyutorId: StateFlow<Int?> = _tyutorId.asStateFlow()

    private val _clientId = MutableStateFlow<Int?>(null)
    val clientId: StateFlow<Int?> = _clientId.asStateFlow()

    private val _linkedClientName = MutableStateFlow<String?>(null)
    val linkedClientName: StateFlow<String?> = _linkedClientName.asStateFlow()

    private val _linkedParentName = MutableStateFlow<String?>(null)
    val linkedParentName: StateFlow<String?> = _linkedParentName.asStateFlow()

    /**
     * These read the current value when accessed and do not emit changes, so UI that must react
     * should collect userType instead.
     */
    val isAdmin: Boolean get() = _userType.value == UserType.ADMIN
    val isTutor: Boolean get() = _userType.value == UserType.TUTOR
    val canSeePhones: Boolean get() = _userType.value == UserType.ADMIN

    /**
     * Both getters are evaluated on each access rather than cached.
     */
    private val ctx get() = getApplication<Application>()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(ctx)

    // ── Token access ──────────────────────────────────────────────────────────

    val token: String? get() = SecureStorage.load(ctx, K_TOKEN)

    // ── Role label ────────────────────────────────────────────────────────────

    val roleLabel: String get() = when (_userType.value) {
        UserType.ADMIN   -> "Администратор"
        UserType.TUTOR   -> "Тьютор"
        UserType.STUDENT -> "Ученик"
        UserType.PARENT  -> "Родитель"
        UserType.UNKNOWN -> ""
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    init {
        // The cached profile is restored synchronously so the UI shows the last known user before
        // fetchMe returns.
        val saved = SecureStorage.load(ctx, K_TOKEN)
        if (!saved.isNullOrEmpty()) {
            _authState.value = AuthState.LoggedIn
            _userName.value = prefs.getString(K_NAME, "") ?: ""
            _userType.value = UserType.from(prefs.getString(K_TYPE, ""))
            // getInt returns 0 for a missing key, so a stored 0 or any non-positive value becomes
            // null; for example tid 0 gives null and 17 gives 17.
            val tid = prefs.getInt(K_TUTOR, 0)
            _tyutorId.value = if (tid > 0) tid else null
            val cid = prefs.getInt(K_CLIENT, 0)
            _clientId.value = if (cid > 0) cid else null
            // If the refresh fails, the cached values above stay in place.
            viewModelScope.launch { fetchMe() }
        }
    }

    // ── Public ────────────────────────────────────────────────────────────────

    fun login(login: String, password: String) {
        // If the response has requires_2fa equal to a JSON true, the login_uuid is carried in
        // Needs2FA (empty if missing). Otherwise a token means success and its absence shows the
        // server message.
        viewModelScope.launch {
            call("/auth/login", mapOf(
                "login" to login, "password" to password,
                "device_name" to deviceName
            )) { dict ->
                if (dict["requires_2fa"] == true) {
                    _authState.value = AuthState.Needs2FA(dict["login_uuid"] as? String ?: "")
                } else {
                    val tkn = dict["token"] as? String
                    if (tkn != null) saveAuth(dict, tkn)
                    else _errorMessage.value = dict["message"] as? String ?: "Ошибка"
                }
            }
        }
    }

    /**
     * The loginUuid is the one held in Needs2FA. The token handling matches login, without another
     * two-factor branch.
     */
    fun verify2FA(loginUuid: String, code: String) {
        viewModelScope.launch {
            call("/auth/verify-2fa", mapOf(
                "login_uuid" to loginUuid, "code" to code,
                "device_name" to deviceName
            )) { dict ->
                val tkn = dict["token"] as? String
                if (tkn != null) saveAuth(dict, tkn)
                else _errorMessage.value = dict["message"] as? String ?: "Ошибка"
            }
        }
    }

    fun logout() {
        // Best-effort server invalidation of the current token, then always
        // clear local state. Network failure must not block logout.
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // With no saved token there is nothing to invalidate, but doLogout below still
                    // runs.
                    val t = token ?: return@withContext
                    val conn = URL("$BASE_URL/auth/logout").openConnection() as HttpURLConnection
                    conn.apply {
                        requestMethod = "POST"
                        setRequestProperty("Authorization", "Bearer $t")
                        setRequestProperty("Accept", "application/json")
                    }
                    try { conn.responseCode }   // sends the request
                    finally { conn.disconnect() }
                }
            } catch (_: Exception) {
                // ignore — a failed/offline invalidation must not trap the user
            }
            // Reached whether the request succeeded, failed or was skipped.
            doLogout()
        }
    }

    /**
     * Returning to LoggedOut drops the pending login_uuid; nothing is sent to the server.
     */
    fun cancelTwoFactor() {
        _authState.value = AuthState.LoggedOut
        _errorMessage.value = null
    }

    fun clearError() { _errorMessage.value = null }

    // ── Private ───────────────────────────────────────────────────────────────

    private val deviceName get() = "android-${Build.MANUFACTURER}-${Build.MODEL}"

    /**
     * The previous error is cleared first. A ServerException shows its own message, while any
     * other exception, including one thrown inside handler, shows the generic connection message.
     * The loading flag is lowered after either branch.
     */
    private suspend fun call(
        endpoint: String,
        body: Map<String, Any>,
        handler: (Map<String, Any>) -> Unit
    ) {
        _isLoading.value = true
        _errorMessage.value = null
        try {
            handler(post(endpoint, body))
        } catch (e: ServerException) {
            _errorMessage.value = e.message
        } catch (e: Exception) {
            _errorMessage.value = "Нет соединения с сервером"
        }
        _isLoading.value = false
    }

    /**
     * The token is saved before the profile. user_type comes from the top level of the response
     * and the name and ids from its nested user object.
     */
    private fun saveAuth(resp: Map<String, Any>, tkn: String) {
        SecureStorage.save(ctx, K_TOKEN, tkn)
        val type = resp["user_type"] as? String ?: ""
        _userType.value = UserType.from(type)
        prefs.edit().putString(K_TYPE, type).apply()

        // Gson parses nested JSON objects into maps, hence the untyped Map cast.
        val u = resp["user"] as? Map<*, *>
        if (u != null) {
            val name = u["name"] as? String ?: ""
            _userName.value = name
            prefs.edit().putString(K_NAME, name).apply()
            (u["tyutor_id"] as? Number)?.toInt()?.let { tid ->
                if (tid > 0) { _tyutorId.value = tid; prefs.edit().putInt(K_TUTOR, tid).apply() }
            }
            (u["client_id"] as? Number)?.toInt()?.let { cid ->
                if (cid > 0) { _clientId.value = cid; prefs.edit().putInt(K_CLIENT, cid).apply() }
            }
        }
        // LoggedIn is set after the profile fields, so collectors reacting to it see them filled.
        _authState.value = AuthState.LoggedIn
        viewModelScope.launch { fetchMe() }
    }

    /**
     * Reads fields from the top level of the response, unlike saveAuth. Only non-empty strings and
     * positive ids overwrite the cached values. The linked names are kept in memory only, so after
     * a restart they stay null until this succeeds.
     */
    private suspend fun fetchMe() {
        // A missing token, a network error or an error status all end the refresh silently.
        val json = try { get("/auth/me") } catch (_: Exception) { return }
        try {
            val dict: Map<String, Any> = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
            (dict["name"] as? String)?.takeIf { it.isNotEmpty() }?.let {
                _userName.value = it; prefs.edit().putString(K_NAME, it).apply()
            }
            (dict["user_type"] as? String)?.takeIf { it.isNotEmpty() }?.let {
                _userType.value = UserType.from(it); prefs.edit().putString(K_TYPE, it).apply()
            }
            (dict["tyutor_id"] as? Number)?.toInt()?.let { tid ->
                if (tid > 0) { _tyutorId.value = tid; prefs.edit().putInt(K_TUTOR, tid).apply() }
            }
            (dict["client_id"] as? Number)?.toInt()?.let { cid ->
                if (cid > 0) { _clientId.value = cid; prefs.edit().putInt(K_CLIENT, cid).apply() }
            }
            (dict["linked_client_name"] as? String)?.let { _linkedClientName.value = it }
            (dict["linked_parent_name"] as? String)?.let { _linkedParentName.value = it }
        } catch (_: Exception) {}
    }

    private fun doLogout() {
        SecureStorage.delete(ctx, K_TOKEN)
        // The token lives in SecureStorage and the profile fields in default preferences, so both
        // stores are cleared. The linked client and parent names are reset too, since fetchMe
        // sets them only for a user who has them.
        listOf(K_NAME, K_TYPE, K_TUTOR, K_CLIENT).forEach { prefs.edit().remove(it).apply() }
        // Resets every flow except isLoading to its initial value.
        _authState.value = AuthState.LoggedOut
        _userName.value = ""
        _userType.value = UserType.UNKNOWN
        _tyutorId.value = null
        _clientId.value = null
        _linkedClientName.value = null
        _linkedParentName.value = null
        _errorMessage.value = null
    }

    // ── HTTP helpers ──────────────────────────────────────────────────────────

    suspend fun post(endpoint: String, body: Map<String, Any>): Map<String, Any> =
        withContext(Dispatchers.IO) {
            // status and resp are declared outside the try so the failure log can include whatever
            // was reached before the exception.
            val fullUrl = "$BASE_URL$endpoint"
            val bodyJson = gson.toJson(body)
            var status: Int? = null
            var resp: String? = null
            var conn: HttpURLConnection? = null
            try {
                conn = URL(fullUrl).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                    // The token is read at request time, so requests made while logged out carry
                    // no Authorization header.
                    token?.let { t -> setRequestProperty("Authorization", "Bearer $t") }
                    doOutput = true
                }
                // The body must be written before responseCode, which sends the request and reads
                // the status.
                OutputStreamWriter(conn.outputStream).use { it.write(bodyJson) }
                status = conn.responseCode
                // HttpURLConnection throws from inputStream for error statuses, so the body is
                // then read from errorStream.
                resp = try { conn.inputStream.reader().readText() }
                       catch (_: Exception) { conn.errorStream?.reader()?.readText() }
                NetworkLogger.log("POST", fullUrl, status, redactForLog(bodyJson), redactForLog(resp), null)
                conn.disconnect()
                // Gson returns null for null or empty input, which becomes the
                // unrecognised-response error with the status.
                val dict: Map<String, Any>? = gson.fromJson(resp, object : TypeToken<Map<String, Any>>() {}.type)
                dict ?: throw ServerException("Ответ не распознан ($status)")
                // A 422 whose body has no message, for example, yields the code-only error text
                // with 422 in it.
                if (status!! >= 400) throw ServerException(dict["message"] as? String ?: "Ошибка $status")
                dict
            } catch (e: ServerException) { throw e }
            catch (e: Exception) {
                NetworkLogger.log("POST", fullUrl, status, redactForLog(bodyJson), redactForLog(resp), e.message)
                conn?.disconnect()
                throw e
            }
        }

    /**
     * Same flow as post, with the PUT method.
     */
    suspend fun put(endpoint: String, body: Map<String, Any>): Map<String, Any> =
        withContext(Dispatchers.IO) {
            val fullUrl = "$BASE_URL$endpoint"
            val bodyJson = gson.toJson(body)
            var status: Int? = null
            var resp: String? = null
            var conn: HttpURLConnection? = null
            try {
                conn = URL(fullUrl).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "PUT"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                    token?.let { t -> setRequestProperty("Authorization", "Bearer $t") }
                    doOutput = true
                }
                OutputStreamWriter(conn.outputStream).use { it.write(bodyJson) }
                status = conn.responseCode
                resp = try { conn.inputStream.reader().readText() }
                       catch (_: Exception) { conn.errorStream?.reader()?.readText() }
                NetworkLogger.log("PUT", fullUrl, status, redactForLog(bodyJson), redactForLog(resp), null)
                conn.disconnect()
                val dict: Map<String, Any>? = gson.fromJson(resp, object : TypeToken<Map<String, Any>>() {}.type)
                dict ?: throw ServerException("Ответ не распознан ($status)")
                if (status!! >= 400) throw ServerException(dict["message"] as? String ?: "Ошибка $status")
                dict
            } catch (e: ServerException) { throw e }
            catch (e: Exception) {
                NetworkLogger.log("PUT", fullUrl, status, redactForLog(bodyJson), redactForLog(resp), e.message)
                conn?.disconnect()
                throw e
            }
        }

    /**
     * Same flow as post, but with no request body and a lenient response.
     */
    suspend fun delete(endpoint: String): Map<String, Any> =
        withContext(Dispatchers.IO) {
            val fullUrl = "$BASE_URL$endpoint"
            var status: Int? = null
            var resp: String? = null
            var conn: HttpURLConnection? = null
            try {
                conn = URL(fullUrl).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = "DELETE"
                    setRequestProperty("Accept", "application/json")
                    token?.let { t -> setRequestProperty("Authorization", "Bearer $t") }
                }
                status = conn.responseCode
                resp = try { conn.inputStream.reader().readText() }
                       catch (_: Exception) { conn.errorStream?.reader()?.readText() }
                NetworkLogger.log("DELETE", fullUrl, status, null, redactForLog(resp), null)
                conn.disconnect()
                // A missing or empty body is treated as an empty object, so a successful reply
                // without content returns an empty map.
                val dict: Map<String, Any>? = gson.fromJson(resp ?: "{}", object : TypeToken<Map<String, Any>>() {}.type)
                val d = dict ?: emptyMap()
                if (status!! >= 400) throw ServerException(d["message"] as? String ?: "Ошибка $status")
                d
            } catch (e: ServerException) { throw e }
            catch (e: Exception) {
                NetworkLogger.log("DELETE", fullUrl, status, null, redactForLog(resp), e.message)
                conn?.disconnect()
                throw e
            }
        }

    /**
     * Unlike the other helpers it requires a token and returns the raw body for the caller to
     * parse. The connection uses its default GET method.
     */
    suspend fun get(endpoint: String): String = withContext(Dispatchers.IO) {
        val fullUrl = "$BASE_URL$endpoint"
        val t = token ?: throw Exception("No token")
        val conn = URL(fullUrl).openConnection() as HttpURLConnection
        conn.apply {
            setRequestProperty("Authorization", "Bearer $t")
            setRequestProperty("Accept", "application/json")
        }
        // If the request fails before a status is read, the connection is closed and the exception
        // is passed on.
        val status = try { conn.responseCode } catch (e: Exception) { conn.disconnect(); throw e }
        val resp = try { conn.inputStream.reader().readText() }
                   catch (_: Exception) { conn.errorStream?.reader()?.readText() ?: "" }
        NetworkLogger.log("GET", fullUrl, status, null, redactForLog(resp), null)
        conn.disconnect()
        // A 401 gets its own session message. Other error statuses report only the code, because
        // the body is not read for a message.
        if (status == 401) throw ServerException("Сессия истекла")
        if (status >= 400) throw ServerException("Ошибка $status")
        resp
    }

    /**
     * Masks only top-level keys that contain "password" in any case or equal "token" or "code".
     * For example, {"login":"a","password":"x"} is logged as {"login":"a","password":"***"}, while
     * nested objects are left as they are. Text that is not a JSON object is returned unchanged,
     * and re-serialised numbers may print as doubles, such as 5.0.
     */
    private fun redactForLog(json: String?): String? {
        if (json == null) return null
        return try {
            val m: Map<String, Any>? = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
            m?.let { map ->
                gson.toJson(map.mapValues { (k, v) ->
                    if (k.contains("password", ignoreCase = true) || k == "token" || k == "code") "***" else v
                })
            } ?: json
        } catch (_: Exception) { json }
    }

    /**
     * call shows the message to the user as it stands.
     */
    class ServerException(message: String) : Exception(message)

    companion object {
        /**
         * Read once from a system property, with a default when it is unset.
         */
        val BASE_URL: String = System.getProperty("galbeno.api.url", "https://clients.app.example/api")
        /**
         * These keys are used both for SecureStorage and for default shared preferences.
         */
        private const val K_TOKEN  = "auth_token"
        private const val K_NAME   = "user_name"
        private const val K_TYPE   = "user_type"
        private const val K_TUTOR  = "tyutor_id"
        private const val K_CLIENT = "client_id"
    }
}
