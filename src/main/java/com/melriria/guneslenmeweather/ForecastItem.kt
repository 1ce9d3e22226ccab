package com.melriria.guneslenmeweather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * dtTxt is the entry's time as "yyyy-MM-dd HH:mm:ss"; it may be absent and then decodes as null.
 */
@Serializable
data class ForecastItem(
    val main: Main,
    val weather: List<Weather>,
    val wind: Wind,
    @SerialName("dt_txt") val dtTxt: String? = null
)
