/*
 * Carries the car details nested in a driver's shift data; fields typed Any keep whatever JSON
 * type Gson reads.
 */
package com.dev.taxi_inqar.data.model.response.drivershift

import com.google.gson.annotations.Expose

data class Car(
    @field: Expose
    val autoModel: String,
    @field: Expose
    val baby_chair: Any,
    @field: Expose
    val body_type: Any,
    @field: Expose
    val color: Any,
    @field: Expose
    val id: Int,
    @field: Expose
    val model: Any,
    @field: Expose
    val number: Any
)
