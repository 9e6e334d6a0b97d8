/*
 * Holds driver details with a nested Car; rating is typed Any, so check its type before use.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class DriverInfo(
    val avatar: String,
    val car: Car,
    val fio: String,
    val phone: String,
    val rating: Any
)
