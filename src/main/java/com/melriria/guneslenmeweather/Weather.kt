/*
 * Holds an id and three text fields, which kotlinx.serialization can encode and decode.
 */
package com.melriria.guneslenmeweather

import kotlinx.serialization.Serializable

@Serializable
data class Weather(val id: Int, val main: String, val description: String, val icon: String)
