/*
 * Gson maps a JSON object's "text" string into one data entry.
 */
package com.dev.taxi_inqar.data.model.response.regsms

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("text")
    @Expose
    val text: String
)
