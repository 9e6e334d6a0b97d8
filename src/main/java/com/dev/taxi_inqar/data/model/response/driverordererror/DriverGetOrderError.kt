/*
 * Wraps a single error string in a data class with value equality.
 */
package com.dev.taxi_inqar.data.model.response.driverordererror

data class DriverGetOrderError(
    val error: String
)
