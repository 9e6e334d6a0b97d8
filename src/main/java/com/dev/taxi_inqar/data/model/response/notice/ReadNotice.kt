/*
 * Wraps a single user_id value, read and written by Gson under that JSON key.
 */
package com.dev.taxi_inqar.data.model.response.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReadNotice(
    @SerializedName("user_id")
    @Expose
    val user_id: Any
)
