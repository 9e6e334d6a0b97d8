/*
 * Wraps the registration code Data from this package under one data field.
 */
package com.dev.taxi_inqar.data.model.response.v3.registration_send_code

data class RegistrationCodeResponse(
    val data: Data
)
