/*
 * Pairs a Car with avatar, fio and a rating typed as Any.
 */
package com.dev.taxi_inqar.data.model.response.driverpriceoffer

data class DriverInfo(
    val avatar: String,
    val car: Car,
    val fio: String,
    val rating: Any
)
