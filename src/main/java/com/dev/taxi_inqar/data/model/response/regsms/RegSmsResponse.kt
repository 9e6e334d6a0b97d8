/*
 * Gson reads a reply with "data" and "error" lists, each entry carrying one "text" string.
 */
package com.dev.taxi_inqar.data.model.response.regsms

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RegSmsResponse(
    @SerializedName("data")
    @Expose
    val data: List<Data>,
    @SerializedName("error")
    @Expose
    val error: List<Error>
)
