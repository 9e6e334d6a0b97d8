/*
 * Gson response model holding an add option's id, name and icon URL.
 */
package com.dev.taxi_inqar.data.model.response.addoption

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddOption(
    @SerializedName("id") val id : Int,
    @SerializedName("name") @Expose val name : String,
    @SerializedName("iconUrl") @Expose val iconUrl : String,

)
