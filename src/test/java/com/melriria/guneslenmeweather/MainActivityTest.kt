package com.melriria.guneslenmeweather

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1200dp")
class MainActivityTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The location permission is granted before the start, except in the "denied" tests.
    @get:Rule
    val host = hostRule(compose) { !it.methodName.startsWith("denied") }

    /**
     * Going through the activity's ViewModelProvider returns the same WeatherViewModel instance
     * the screen uses, not a new one.
     */
    private fun viewModel() = ViewModelProvider(compose.activity)[WeatherViewModel::class.java]

    private fun showForecast(lat: Double, lon: Double): ForecastResponse {
        compose.waitForIdle()
        compose.activity.giveFix(lat, lon)
        compose.awaitText("Güneş Açısı")
        return viewModel().forecastData.value!!
    }

    @Test
    fun grantedFixShowsHeaderWithTemperatureCoordinatesAndSunAngle() {
        // Svalbard: the stand-in's temperatures stay below 0 °C there.
        val first = showForecast(78.22, 15.65).list[0].main.temp
        // toInt truncates toward zero, so a first temperature of -3.7 is expected as "-3°C", not
        // "-4°C".
        compose.onNodeWithText("${first.toInt()}°C").assertExists()
        compose.onNodeWithText("78.22'N  15.65'E").assertExists()
        // Picks the one text shaped like an angle with one decimal, such as -12.3°, and drops the
        // degree sign.
        val shown = compose.texts().single { it.matches(Regex("-?\\d+\\.\\d°")) }.dropLast(1).toDouble()
        // The zone offset is turned into hours, e.g. 10800000 ms / 3600000.0 = 3.0 for UTC+3; the
        // 0.2° tolerance covers the time between drawing and this call.
        val now = compose.activity.sunAltitude(Calendar.getInstance(), Calendar.getInstance(), 78.22, 15.65,
            TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0)
        assertEquals(now, shown, 0.2)
        // A rotation recreates the activity; the kept forecast is shown again with the same place.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("78.22'N  15.65'E").assertExists()
    }

    @Test
    fun deniedPermissionShowsToastAndTheSpinnerStays() {
        compose.waitForIdle()
        compose.activity.denyPermission()
        // A fix that arrives after the denial must not start a fetch: the spinner stays and
        // forecastData stays null.
        compose.activity.giveFix(41.01, 28.97)
        compose.waitForIdle()
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        assertNull(viewModel().forecastData.value)
    }

    @Test
    fun dayPickerListsTheChosenDaysEntries() {
        val forecast = showForecast(41.01, 28.97)
        val tr = Locale("tr")
        val tomorrow = LocalDate.now().plusDays(1)
        val third = tomorrow.plusDays(1)
        // Tomorrow's button reads Yarın and the next day's shows its Turkish day and month name.
        for ((button, day) in listOf("Yarın" to tomorrow, third.format(DateTimeFormatter.ofPattern("d MMMM", tr)) to third)) {
            compose.onNodeWithText(button).performClick()
            // substring(11, 16) keeps the HH:mm part of a "yyyy-MM-dd HH:mm:ss" time.
            val hours = forecast.list.mapNotNull { it.dtTxt }.filter { it.startsWith(day.toString()) }.map { it.substring(11, 16) }
            assertTrue(hours.isNotEmpty())
            // Each entry of the chosen day shows the full date once, so the number of date texts
            // equals the number of hours.
            compose.onAllNodesWithText(day.format(DateTimeFormatter.ofPattern("d MMMM yyyy", tr))).assertCountEquals(hours.size)
            hours.forEach { compose.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun legendOpensAndCloses() {
        showForecast(41.01, 28.97)
        val lines = listOf("Yeşil: Güneş ışığı çok miktarda var", "Turuncu: Güneş ışığı çok az sayıda var", "Gri: Güneş ışığı yok")
        compose.onNodeWithText("Bunlar ne anlama geliyor?").performClick()
        lines.forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Tamam").performClick()
        lines.forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun cardsAreColouredBySunAltitudeBand() {
        val zone = TimeZone.getDefault()
        // With UTC as the default zone and longitude 0, the fixed times are also solar times;
        // finally restores the old zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // Equinox on the equator at longitude 0: the sun near the zenith, low, and under the horizon.
            // The colours are green, orange and gray of res/values/colors.xml.
            val bands = mapOf("12:00" to 0xFF66BB6A, "08:00" to 0xFFFFA726, "00:00" to 0xFFB0B0B0)
            val activity = compose.activity
            compose.runOnUiThread {
                activity.setContent {
                    Column {
                        bands.keys.forEachIndexed { index, time ->
                            val item = ForecastItem(Main(20.0), listOf(Weather(800, "Clear", "clear sky", "01d")), Wind(1.0, 0), "2024-03-20 $time:00")
                            activity.Satir(index, item, 0.0, 0.0)
                        }
                    }
                }
            }
            compose.waitForIdle()
            val screen = activity.drawScreen()
            for ((time, color) in bands) {
                // A pixel of the card's padding, right of its time.
                val text = compose.onNodeWithText(time).fetchSemanticsNode().boundsInWindow
                // getPixel returns ARGB as an Int; toInt on the Long colour keeps the same 32
                // bits, so the two compare directly.
                assertEquals(time, color.toInt(), screen.getPixel(text.right.toInt() + 4, text.center.y.toInt()))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun sunAltitudeRules() {
        val activity = compose.activity
        // Istanbul at the June solstice, at true solar noon and midnight (UTC+3): 90 − 41.01 ± 23.44,
        // refraction adding a few thousandths of a degree at noon and nothing below the horizon.
        val noon = GregorianCalendar(2024, Calendar.JUNE, 21, 13, 7)
        assertEquals(72.43, activity.sunAltitude(noon, noon, 41.01, 28.97, 3.0), 0.2)
        val midnight = GregorianCalendar(2024, Calendar.JUNE, 21, 1, 7)
        // At midnight the altitude is 41.01 + 23.44 − 90 = −25.55, with no refraction added below
        // the horizon.
        assertEquals(-25.55, activity.sunAltitude(midnight, midnight, 41.01, 28.97, 3.0), 0.2)
        // Days count from 1 on January 1: March 1 is day 61 in a leap year and day 60 otherwise.
        assertEquals(61, activity.dayOfYear(2024, 3, 1))
        assertEquals(60, activity.dayOfYear(2023, 3, 1))
        assertEquals(366, activity.dayOfYear(2024, 12, 31))
        // The correction is zero at and below -0.575 and above 30 at -0.574, so its cut-off lies
        // between the two.
        assertEquals(0.0, activity.refractionCorrection(-0.575), 0.0)
        assertEquals(0.0, activity.refractionCorrection(-5.11), 0.0)
        assertTrue(activity.refractionCorrection(-0.574) > 30)
        assertEquals(28.98, activity.refractionCorrection(0.0), 0.05)
    }
}
