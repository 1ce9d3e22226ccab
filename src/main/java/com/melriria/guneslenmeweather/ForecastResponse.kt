package com.melriria.guneslenmeweather

import kotlinx.serialization.Serializable

/**
 * The 5-day / 3-hour forecast: one entry every three hours.
 */
@Serializable
data class ForecastResponse(val list: List<ForecastItem>)
