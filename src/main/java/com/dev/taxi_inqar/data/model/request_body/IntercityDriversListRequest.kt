/*
 * Filter body with origin, destination and date, all plain strings that Gson writes under their
 * SerializedName keys.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class IntercityDriversListRequest(
    @SerializedName("location_from")
    val location_from: String = "",
    @SerializedName("location_to")
    val location_to: String = "",
    @SerializedName("date")
    val date: String = ""
)
