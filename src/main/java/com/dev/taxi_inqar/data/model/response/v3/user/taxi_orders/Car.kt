/*
 * Holds three string fields for a car, nested inside DriverInfo.
 */
package com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders

data class Car(
    val color: String,
    val model: String,
    val number: String
)
