package ru.galbeno.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import kotlin.math.roundToInt
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import ru.galbeno.app.data.auth.SecureStorage
import ru.galbeno.app.data.network.NetworkLogger
import ru.galbeno.app.data.notification.NotificationStore
import ru.galbeno.stub.StubBackend

/**
 * Robolectric creates a new Application for every test but keeps static state in its sandbox.
 * lifecycle's AndroidViewModelFactory caches the first Application in a static singleton, so
 * AndroidViewModels of later tests would get a stale Application. Use as the outermost rule.
 */
class ResetViewModelFactoryRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}

/**
 * Starts a fresh stub backend before the activity launches, points both server-address settings
 * at it and, with signedInAs, stores that user's token as a previous session would have.
 * The port stays the same for the whole JVM: the app reads the settings once.
 */
class BackendRule(private val signedInAs: String? = null) : ExternalResource() {
    lateinit var stub: StubBackend

    override fun before() {
        stub = StubBackend(port).start()
        System.setProperty("galbeno.api.url", stub.url)
        System.setProperty("galbeno.push.url", stub.url)
        NotificationStore.clearAll()
        NetworkLogger.clear()
        signedInAs?.let { login ->
            val user = stub.users.first { it.login == login }
            val conn = URL("${stub.url}/auth/login").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.outputStream.writer().use { it.write(Gson().toJson(mapOf("login" to login, "password" to user.password))) }
            val resp = Gson().fromJson(conn.inputStream.reader().readText(), Map::class.java)
            val context = ApplicationProvider.getApplicationContext<Context>()
            SecureStorage.save(context, "auth_token", resp["token"] as String)
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_type", user.type).putString("user_name", "").commit()
        }
    }

    override fun after() = stub.stop()

    companion object {
        val port: Int by lazy { ServerSocket(0).use { it.localPort } }
    }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun AppRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) = waitUntil(timeout) {
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}

/** The unread badge on the notifications tab shows count. */
fun AppRule.waitForBadge(count: Int) = waitUntil(10_000) {
    onAllNodesWithText("$count", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

fun AppRule.signIn(login: String, password: String) {
    onNodeWithText("Логин").performTextInput(login)
    onNodeWithText("Пароль").performTextInput(password)
    onNodeWithText("Войти").performClick()
}

/**
 * Robolectric-friendly captureToImage(): PixelCopy of the window (rendered by Robolectric's native
 * graphics), cropped to the node's bounds.
 */
fun SemanticsNodeInteraction.captureToImageRobolectric(activity: Activity): ImageBitmap {
    val bounds = fetchSemanticsNode().boundsInWindow
    val window = activity.window
    val full = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
    var result = -1
    PixelCopy.request(window, full, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
    val left = bounds.left.roundToInt().coerceIn(0, full.width - 1)
    val top = bounds.top.roundToInt().coerceIn(0, full.height - 1)
    val width = bounds.width.roundToInt().coerceIn(1, full.width - left)
    val height = bounds.height.roundToInt().coerceIn(1, full.height - top)
    return Bitmap.createBitmap(full, left, top, width, height).asImageBitmap()
}

/** An icon button that has neither text nor a description (e.g. a top bar's delete icon). */
val unlabelledButton = SemanticsMatcher("unlabelled button") {
    it.config.getOrElseNullable(SemanticsProperties.Role) { null } == Role.Button &&
        it.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null } == null &&
        it.config.getOrElseNullable(SemanticsProperties.Text) { null } == null
}

/** waitUntil for a condition outside the UI: the paused main looper is idled between checks. */
fun AppRule.waitFor(timeout: Long = 10_000, condition: () -> Boolean) = waitUntil(timeout) { waitForIdle(); condition() }
