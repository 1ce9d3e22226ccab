/*
 * Holds speed, deg and an optional gust, which becomes null when the decoded input omits it.
 */
package com.melriria.guneslenmeweather

import kotlinx.serialization.Serializable

@Serializable
data class Wind(val speed: Double, val deg: Int, val gust: Double? = null)
