/*
 * Holds one city record read by Gson, linked to a region by its id.
 */
package com.dev.taxi_inqar.data.model.response.location.city

import com.google.gson.annotations.SerializedName

/**
 * crt_date is kept as a raw string, and no date parsing happens here.
 */
data class Cities(
    @SerializedName("id") val id: Int,
    @SerializedName("region_id") val region_id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("crt_date") val crt_date: String
)
