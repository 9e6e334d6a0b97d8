/*
 * Holds the integer app version; SerializedName maps the hyphenated key, which cannot be a Kotlin
 * name.
 */
package com.dev.taxi_inqar.data.model.response.version

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Version(
    @Expose
    @SerializedName("app-version")
    val appVersion: Int
)
