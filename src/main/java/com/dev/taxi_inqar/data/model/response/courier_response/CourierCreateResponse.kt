/*
 * Response model that carries a single integer id and nothing else.
 */
package com.dev.taxi_inqar.data.model.response.courier_response

data class CourierCreateResponse(
    val id: Int
)
