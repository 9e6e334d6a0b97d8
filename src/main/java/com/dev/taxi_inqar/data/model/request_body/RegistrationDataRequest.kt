/*
 * Body pairing a phone with an SMS code, a name and a numeric city id, each written under its
 * SerializedName key.
 */
package com.dev.taxi_inqar.data.model.request_body

import com.google.gson.annotations.SerializedName

class RegistrationDataRequest(
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("smsCode")
    val smsCode: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("city_id")
    val city_id: Int = 0
)
