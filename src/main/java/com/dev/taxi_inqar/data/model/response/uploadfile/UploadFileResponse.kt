/*
 * Holds the JSON reply to a file upload as Gson maps it, with each property read from the key of
 * the same name; @Expose keeps all six in play when Gson skips unannotated fields.
 */
package com.dev.taxi_inqar.data.model.response.uploadfile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The id is an Int while driver_id and document_id arrive as strings, so comparing them needs a
 * conversion.
 */
data class UploadFileResponse(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("driver_id")
    val driver_id: String,
    @Expose
    @SerializedName("document_id")
    val document_id: String,
    @Expose
    @SerializedName("document_path")
    val document_path: String,
    @Expose
    @SerializedName("fileUrl")
    val fileUrl: String,
    @Expose
    @SerializedName("documentType")
    val documentType: String
){
    /**
     * Lists every property in declaration order, in the same shape a data class generates on its
     * own.
     */
    override fun toString(): String {
        return "UploadFileResponse(id=$id, driver_id=$driver_id, document_id=$document_id, document_path=$document_path, fileUrl=$fileUrl, documentType=$documentType)"
    }
}
