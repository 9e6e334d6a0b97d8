/*
 * Groups a car's color, model and number as plain strings for DriverInfo.
 */
package com.dev.taxi_inqar.data.model.response.driverpriceoffer

data class Car(
    val color: String,
    val model: String,
    val number: String
)
