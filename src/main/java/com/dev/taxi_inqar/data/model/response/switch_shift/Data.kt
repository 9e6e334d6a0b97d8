package com.dev.taxi_inqar.data.model.response.switch_shift

/**
 * Describes one entry of a SwitchShift response and nests a City. locationId and token are typed
 * Any, so callers must check their runtime type before use.
 */
data class Data(
    val available: Boolean,
    val avatarUrl: String,
    val balance: String,
    val city: City,
    val corp: Boolean,
    val courierStatus: Boolean,
    val extraName: String,
    val locationId: Any,
    val token: Any,
    val userRating: String
)
