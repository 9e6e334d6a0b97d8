/*
 * Gson model holding one message string from the text key; as a plain class, its equality is by
 * reference.
 */
package com.dev.taxi_inqar.data.model.response.delivery_mode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeliveryError(
    @Expose
    @SerializedName("text")
    val text: String
)
