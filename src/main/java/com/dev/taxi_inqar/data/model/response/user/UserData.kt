/*
 * Describes a user profile parsed by Gson, with contact and avatar strings, counts of reviews and
 * comments, a courier flag, a rating and a nested city object mapped onto UserDataCity.
 */
package com.dev.taxi_inqar.data.model.response.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * userRating is typed Any, so Gson keeps whatever JSON arrives: a number becomes a Double, a
 * string a String, an object a map; callers must check the type before use.
 */
data class UserData(
    @Expose
    @SerializedName("fio")
    val fio: String,
    @Expose
    @SerializedName("phone")
    val phone: String,
    @Expose
    @SerializedName("email")
    val email: String,
    @Expose
    @SerializedName("avatar")
    val avatar: String,
    @Expose
    @SerializedName("avatarUrl")
    val avatarUrl: String,
    @Expose
    @SerializedName("userRating")
    val userRating: Any,
    @Expose
    @SerializedName("city")
    val city: UserDataCity,
    @Expose
    @SerializedName("quantityReview")
    val quantityReview: Int,
    @Expose
    @SerializedName("quantityComments")
    val quantityComments: Int,
    @Expose
    @SerializedName("courierStatus")
    val courierStatus: Boolean
) {
    /**
     * The city part of the text comes from UserDataCity.toString.
     */
    override fun toString(): String {
        return "UserData(fio=$fio, phone=$phone, email=$email, avatar=$avatar, avatarUrl=$avatarUrl, userRating=$userRating, city=$city, quantityReview=$quantityReview, quantityComments=$quantityComments, courierStatus=$courierStatus)"
    }
}
