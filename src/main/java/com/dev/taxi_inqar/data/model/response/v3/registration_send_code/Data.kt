/*
 * Holds the check_link, id and text fields of a registration code reply.
 */
package com.dev.taxi_inqar.data.model.response.v3.registration_send_code

data class Data(
    val check_link: String,
    val id: Int,
    val text: String
)
