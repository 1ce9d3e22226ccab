/*
 * Tests WeatherViewModel against a ForecastServer started on a free port for each test and stopped
 * after it, and checks the decoding rules of Weather and Wind. Fetch results are published on the
 * main looper, so await idles that looper between checks until a value appears.
 */
package com.melriria.guneslenmeweather

import android.os.Looper
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import weatherservice.ForecastServer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class WeatherViewModelTest {
    private val server = ForecastServer(0)

    @After
    fun stop() = server.stop()

    /** Runs the main looper until [value] gives a result, for ten seconds at most. */
    private fun <T> await(value: () -> T?): T? {
        // 500 rounds with a 20 ms sleep give the ten seconds; returning null lets the caller's !!
        // or assertNotNull fail the test.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun fetchForecastPublishesTheDecodedForecast() {
        // baseUrl is a companion field, so it has to be set before the fetch builds its URL.
        WeatherViewModel.baseUrl = server.url()
        val viewModel = WeatherViewModel()
        assertNull(viewModel.forecastData.value)
        viewModel.fetchForecast(41.01, 28.97)
        val list = await { viewModel.forecastData.value }!!.list
        assertEquals(40, list.size)
        val times = list.map { LocalDateTime.parse(it.dtTxt, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) }
        times.zipWithNext { a, b -> assertEquals(a.plusHours(3), b) }
        for (item in list) {
            assertTrue(item.main.temp in -10.0..40.0)
            assertTrue(item.weather[0].icon in listOf("01d", "01n"))
            assertTrue(item.wind.speed > 0)
            assertNotNull(item.wind.gust)
        }
    }

    @Test
    fun failedRequestLeavesForecastNull() {
        // A second server is started only to take its URL and then stopped, which leaves an
        // address where nothing listens.
        val gone = ForecastServer(0).run { url().also { stop() } }
        val viewModel = WeatherViewModel()
        // HTTP 404 from a path the service doesn't serve, then a server that isn't there.
        for (url in listOf(server.url() + "/elsewhere", gone)) {
            WeatherViewModel.baseUrl = url
            viewModel.fetchForecast(41.01, 28.97)
        }
        // Both failures end in the catch and log once each; waiting for two entries under the tag
        // shows that both fetches finished before forecastData is checked.
        assertNotNull(await { ShadowLog.getLogsForTag("WeatherViewModel").takeIf { it.size == 2 } })
        assertNull(viewModel.forecastData.value)
    }

    @Test
    fun decodingRulesOfWeatherAndWind() {
        assertEquals(Weather(800, "Clear", "clear sky", "01d"),
            Json.decodeFromString<Weather>("""{"id":800,"main":"Clear","description":"clear sky","icon":"01d"}"""))
        // icon has no default, so decoding without it throws; gust decodes as null when absent,
        // while a Wind without deg throws.
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString<Weather>("""{"id":800,"main":"Clear","description":"clear sky"}""")
        }
        assertNull(Json.decodeFromString<Wind>("""{"speed":3.1,"deg":200}""").gust)
        assertEquals(4.5, Json.decodeFromString<Wind>("""{"speed":3.1,"deg":200,"gust":4.5}""").gust)
        assertThrows(SerializationException::class.java) { Json.decodeFromString<Wind>("""{"speed":3.1}""") }
    }
}
