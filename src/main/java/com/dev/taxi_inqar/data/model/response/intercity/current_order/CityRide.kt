/*
 * Gson fills this value from a JSON object with the keys id, region_id, name and crt_date, and
 * CreatorInfo holds one under its city key.
 */
package com.dev.taxi_inqar.data.model.response.intercity.current_order

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CityRide(
        @SerializedName("id")
        @Expose
        val id: Int,
        @SerializedName("region_id")
        @Expose
        val region_id: Int,
        @SerializedName("name")
        @Expose
        val name: String,
        @SerializedName("crt_date")
        @Expose
        val crt_date: String) {
}
