/*
 * Wraps the user Data object as its only field.
 */
package com.dev.taxi_inqar.data.model.response.v3.user

data class UserProfile(
    val data: Data
)
