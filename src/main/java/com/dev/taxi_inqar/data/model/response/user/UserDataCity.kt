/*
 * Models the city object nested in UserData JSON, with its id, its region_id and a name.
 */
package com.dev.taxi_inqar.data.model.response.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDataCity(
    @Expose
    @SerializedName("id")
    val id: Int,
    @Expose
    @SerializedName("region_id")
    val region_id: Int,
    @Expose
    @SerializedName("name")
    val name: String
) {
    /**
     * This text is embedded in UserData.toString output.
     */
    override fun toString(): String {
        return "UserDataCity(id=$id, region_id=$region_id, name=$name)"
    }
}
