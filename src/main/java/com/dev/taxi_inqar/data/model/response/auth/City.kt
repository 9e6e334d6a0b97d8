/*
 * City model from Gson; region_id links to a region, and crt_date stays raw text.
 */
package com.dev.taxi_inqar.data.model.response.auth

import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("id") val id: Int,
    @SerializedName("region_id") val region_id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("crt_date") val crt_date: String,
)
