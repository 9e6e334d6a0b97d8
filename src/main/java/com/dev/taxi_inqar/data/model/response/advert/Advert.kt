/*
 * Gson response model for one advert: its id, display name, link and image URL, each read from the
 * JSON key of the same name.
 */
package com.dev.taxi_inqar.data.model.response.advert

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Advert(
    @SerializedName("id") @Expose  val id : Int,
    @SerializedName("name") @Expose val name : String,
    @SerializedName("link") @Expose val link : String,
    @SerializedName("imageUrl") @Expose val imageUrl : String,
)
