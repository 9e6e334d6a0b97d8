/*
 * Wraps this package's Data under one data field, the same shape as RegistrationCodeResponse.
 */
package com.dev.taxi_inqar.data.model.response.v3.registration_send_data

data class RegSendDataResponse(
    val data: Data
)
