/*
 * Holds the latest forecast for the screen. fetchForecast launches a coroutine in the ViewModel's
 * scope, reads the HTTP body on the IO dispatcher, decodes it and publishes it through
 * forecastData. baseUrl and apiKey are shared by every instance and read again each time a request
 * URL is built.
 */
package com.melriria.guneslenmeweather

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.net.URL

class WeatherViewModel : ViewModel() {
    private val _forecastData = MutableStateFlow<ForecastResponse?>(null)
    // null until a forecast has come
    val forecastData: StateFlow<ForecastResponse?> = _forecastData

    fun fetchForecast(lat: Double, lon: Double) {
        viewModelScope.launch {
            // A failed request or an undecodable answer leaves forecastData as it was.
            try {
                // readText blocks, so it runs off the main thread; an HTTP error status or an
                // unreachable host throws here and ends in the catch.
                val body = withContext(Dispatchers.IO) {
                    URL("$baseUrl/data/2.5/forecast?lat=$lat&lon=$lon&units=metric&appid=$apiKey").readText()
                }
                _forecastData.value = json.decodeFromString<ForecastResponse>(body)
            } catch (e: Exception) {
                Log.e("WeatherViewModel", "Forecast failed", e)
            }
        }
    }

    companion object {
        // Settings: the weather service's address and API key.
        var baseUrl = "https://api.openweathermap.org"
        var apiKey = ""
        /**
         * ignoreUnknownKeys lets the service's extra fields, such as cod, cnt and dt, pass
         * decoding instead of failing it.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
