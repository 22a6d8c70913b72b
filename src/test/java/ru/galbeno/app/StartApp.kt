package ru.galbeno.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not a test: starts the stub backend, points the app at it, launches
 * MainActivity as the launcher would and writes a PNG of the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val reset = ResetViewModelFactoryRule()
    @get:Rule(order = 1) val backend = BackendRule()
    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitForIdle()
        val image = app.onRoot().captureToImageRobolectric(app.activity).asAndroidBitmap()
        val out = File(System.getProperty("screenshot.dir", "target"), "../start.png").canonicalFile
        out.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen written to $out (stub backend at ${backend.stub.url})")
    }
}
