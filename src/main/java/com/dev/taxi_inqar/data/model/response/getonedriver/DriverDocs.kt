/*
 * Gson reads one document attached to a driver, linking driver_id and document_id to a file URL
 * and type.
 */
package com.dev.taxi_inqar.data.model.response.getonedriver

import com.google.gson.annotations.SerializedName

data class DriverDocs(
    @SerializedName("id")
    val id: Int,
    @SerializedName("driver_id")
    val driver_id: Int,
    @SerializedName("document_id")
    val document_id: Int,
    @SerializedName("fileUrl")
    val fileUrl: String,
    @SerializedName("documentType")
    val documentType: String,
)
