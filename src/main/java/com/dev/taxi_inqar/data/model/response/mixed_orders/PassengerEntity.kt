/*
 * Holds passenger contact data, with every field defaulting to empty and marked with Expose.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

import com.google.gson.annotations.Expose

data class PassengerEntity(
    @Expose val avatar: String = "",
    @Expose val extraName: String = "",
    @Expose val phone: String = "",
    @Expose val userRating: Any = ""
)
