/*
 * Top-level response wrapper: a Data payload plus an untyped error field.
 */
package com.dev.taxi_inqar.data.model.response.drivershift

data class DriverWithShift(
    val data: Data,
    val error: Any
)
