/*
 * Gson maps a JSON object's "text" string into one error entry.
 */
package com.dev.taxi_inqar.data.model.response.regsms

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Error(
    @SerializedName("text")
    @Expose
    val text: String
)
