/*
 * With no @SerializedName, Gson by default reads JSON keys spelled exactly like these properties.
 */
package com.dev.taxi_inqar.data.model.response.getonedriver

data class DriverUser(
    val username: String,
    val fio: String,
    val phone: String,
    val email: String,
    val avatarUrl: String,
)
