/*
 * Gson model of the car nested in Driver; snake_case keys map to fields of the same name, and all
 * but the integer id, baby_chair included, are strings.
 */
package com.dev.taxi_inqar.data.model.response.auth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Car(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("color") @Expose val color: String,
    @SerializedName("body_type") @Expose val body_type: String,
    @SerializedName("model") @Expose val model: String,
    @SerializedName("baby_chair") @Expose val baby_chair: String,
    @SerializedName("number") @Expose  val number: String
)
