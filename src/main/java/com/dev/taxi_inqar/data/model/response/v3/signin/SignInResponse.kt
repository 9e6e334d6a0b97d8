/*
 * Wraps a single Data profile as the sign-in response's only field.
 */
package com.dev.taxi_inqar.data.model.response.v3.signin

data class SignInResponse(
    val data: Data
)
