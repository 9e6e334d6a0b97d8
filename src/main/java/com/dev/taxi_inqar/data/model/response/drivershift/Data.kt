/*
 * Holds driver profile and shift fields, nesting the full Car alongside its car_id.
 */
package com.dev.taxi_inqar.data.model.response.drivershift

import com.google.gson.annotations.Expose

/**
 * age and driverRating are strings, so any arithmetic on them needs parsing first.
 */
data class Data(
    @field: Expose
    val age: String,
    @field: Expose
    val available: Boolean,
    @field: Expose
    val available_food: Boolean,
    @field: Expose
    val balance: Int,
    @field: Expose
    val car: Car,
    @field: Expose
    val car_id: Int,
    @field: Expose
    val criminal_record: Boolean,
    @field: Expose
    val driverRating: String,
    @field: Expose
    val experience: Int,
    @field: Expose
    val id: Int,
    @field: Expose
    val shift_type: Int
)
