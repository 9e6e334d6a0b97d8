/*
 * Gson builds this from a JSON object with integer "id" and "region_id" keys plus a "name" string.
 */
package com.dev.taxi_inqar.data.model.response.regsmsconfirm

import com.google.gson.annotations.SerializedName

data class RegDataCity(
    @SerializedName("id")
    val id: Int,
    @SerializedName("region_id")
    val region_id : Int,
    @SerializedName("name")
    val name: String
)
