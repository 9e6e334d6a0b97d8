/*
 * Carries a passenger's avatar, extra name, phone and rating as Gson maps them from the named JSON
 * keys; userRating keeps whatever type Gson parses.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Passenger(
        @SerializedName("avatar")
        val avatar: String,
        @SerializedName("extraName")
        val extraName: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("userRating")
        val userRating: Any
)
