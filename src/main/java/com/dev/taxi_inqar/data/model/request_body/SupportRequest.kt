/*
 * Body with a type string and free text, each serialized under its SerializedName key.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class SupportRequest (
    @SerializedName("type")
    val type: String = "",
    @SerializedName("text")
    val text: String = "",
)
