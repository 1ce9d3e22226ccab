package com.melriria.guneslenmeweather

import kotlinx.serialization.Serializable

/**
 * temp is in °C, as the forecast is asked for in metric units.
 */
@Serializable
data class Main(val temp: Double)
