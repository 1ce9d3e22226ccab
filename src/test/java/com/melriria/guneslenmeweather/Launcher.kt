/*
 * A single Robolectric test used as a runner for the app. System properties choose the place, an
 * outside forecast server and whether to deny the permission. The test then prints the screen's
 * texts and saves the window as a PNG.
 */
package com.melriria.guneslenmeweather

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Starts the app under Robolectric, its host here (not run by plain `mvn test`):
 *   mvn test -Dtest=Launcher -Dlat=41.01 -Dlon=28.97 [-Durl=http://host:port] [-Ddeny=true]
 * Without -Durl the forecast stand-in is started in-process. Prints the screen's texts and
 * writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launcher {
    private val deny = System.getProperty("deny") == "true"
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * deny is read before launch, so on the denied path the activity starts without the
     * permission.
     */
    @get:Rule
    val host = hostRule(compose, System.getProperty("url")) { !deny }

    @Test
    fun start() {
        compose.waitForIdle()
        if (deny) {
            compose.activity.denyPermission()
            compose.waitForIdle()
            println("Toast: " + ShadowToast.getTextOfLatestToast())
        } else {
            // Without -Dlat or -Dlon the fix is 41.01, 28.97; the sun-angle label appearing means
            // the forecast has been drawn.
            compose.activity.giveFix(System.getProperty("lat", "41.01").toDouble(), System.getProperty("lon", "28.97").toDouble())
            compose.awaitText("Güneş Açısı")
        }
        compose.texts().forEach(::println)
        File("target/screen.png").outputStream().use { compose.activity.drawScreen().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
    }
}
