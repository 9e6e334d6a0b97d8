/*
 * Carries only the integer id that Gson reads from the id key.
 */
package com.dev.taxi_inqar.data.model.response.driver_get_delivery

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("id")
    val id: Int
)
