/*
 * One day's forecast entry with a date, a code and min/max values, serializable.
 */
package com.syvefen.tchitchi.widgets

import kotlinx.serialization.Serializable

@Serializable
data class DayForecast(val date: String, val code: Int, val min: Double, val max: Double)
