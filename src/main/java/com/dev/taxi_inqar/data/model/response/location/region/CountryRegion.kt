/*
 * Gson model of a region entry, holding a numeric id and a name.
 */
package com.dev.taxi_inqar.data.model.response.location.region

import com.google.gson.annotations.SerializedName

data class CountryRegion(
    @SerializedName("id") val id :Int,
    @SerializedName("name") val name :String
)
