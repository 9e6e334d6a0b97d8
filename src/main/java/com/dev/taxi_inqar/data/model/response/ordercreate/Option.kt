/*
 * Describes one order option parsed from JSON by Gson, and OrderCreateResponse carries a list of
 * these in orderOptions.
 */
package com.dev.taxi_inqar.data.model.response.ordercreate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("icon")
    @Expose
    val icon: String,
    @SerializedName("iconUrl")
    @Expose
    val iconUrl: String
)
