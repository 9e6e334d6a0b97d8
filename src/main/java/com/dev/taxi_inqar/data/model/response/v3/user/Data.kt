/*
 * Holds the profile fields and a nested City; userRating is typed Any, so callers must check its
 * type before use.
 */
package com.dev.taxi_inqar.data.model.response.v3.user

data class Data(
    val avatarUrl: String,
    val balance: Int,
    val city: City,
    val fio: String,
    val id: Int,
    val phone: String,
    val userRating: Any
)
