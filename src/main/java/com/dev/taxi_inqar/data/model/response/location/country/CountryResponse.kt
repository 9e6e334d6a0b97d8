/*
 * Gson model of one country, holding its id, its name and the crt_date string, which is kept
 * unparsed.
 */
package com.dev.taxi_inqar.data.model.response.location.country

import com.google.gson.annotations.SerializedName

data class CountryResponse(
   @SerializedName("id") val id:Int,
   @SerializedName("name") val name:String,
   @SerializedName("crt_date") val crt_date:String
)
