/*
 * Test helpers that drive the app under Robolectric. hostRule sets the forecast address and the
 * permission before the compose rule launches MainActivity. The MainActivity extensions feed a
 * location fix, answer the permission prompt and draw the window, and the ComposeTestRule
 * extensions wait for or collect on-screen text. WeatherViewModel.baseUrl is a shared companion
 * field, so hostRule has to wrap the compose rule for every request of the test to reach its URL.
 */
package com.melriria.guneslenmeweather

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import weatherservice.ForecastServer

// The host's and the device's part, for the tests and the Launcher.

/** Points the app at [url], or at a forecast stand-in started for the test, and grants the
 *  location permission where [grant] says so, all before [compose] starts the activity. */
fun hostRule(compose: TestRule, url: String? = null, grant: (Description) -> Boolean): RuleChain =
    RuleChain.outerRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // Port 0 lets the system pick a free port, which url() then reports.
                val server = if (url == null) ForecastServer(0) else null
                WeatherViewModel.baseUrl = url ?: server!!.url()
                if (grant(description)) {
                    // Granting on the shadow application before launch means the activity finds
                    // the permission already held.
                    shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(ACCESS_FINE_LOCATION)
                }
                // The in-process server is stopped even when the test fails; an outside url is
                // left running.
                try { base.evaluate() } finally { server?.stop() }
            }
        }
    }.around(compose)

/** The device's location provider gives a fix. */
fun MainActivity.giveFix(lat: Double, lon: Double) {
    val fix = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }
    // The fix goes through LocationManager because the location stub forwards GPS-provider
    // requests there.
    shadowOf(getSystemService(LocationManager::class.java)).simulateLocation(fix)
}

/** The person answers the permission dialog with "deny". */
fun MainActivity.denyPermission() {
    // Replays the activity's last permission request with every permission denied, as the dialog
    // would report it.
    val request = shadowOf(this).lastRequestedPermission
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
}

/**
 * Polls for up to 20 s for a node whose text matches exactly; waitUntil throws if none ever
 * appears.
 */
fun ComposeTestRule.awaitText(text: String) =
    waitUntil(20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Every text on the screen, dialogs included. */
fun ComposeTestRule.texts() = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
    .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** The activity's window as drawn (needs @GraphicsMode(NATIVE)). */
fun MainActivity.drawScreen(): Bitmap {
    val view = window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
