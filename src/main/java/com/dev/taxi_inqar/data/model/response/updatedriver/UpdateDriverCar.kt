/*
 * Nested car object inside UpdateDriverResponse, mapping only the JSON id key.
 */
package com.dev.taxi_inqar.data.model.response.updatedriver

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateDriverCar(
    @Expose
    @SerializedName("id")
    val id: Int
    )
