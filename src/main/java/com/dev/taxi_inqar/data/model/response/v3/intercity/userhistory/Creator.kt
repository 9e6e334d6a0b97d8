/*
 * Creator of a history entry; it has no id, and its rating is typed Any, so callers must check its
 * type.
 */
package com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory

data class Creator(
    val avatar: String,
    val fio: String,
    val phone: String,
    val userRating: Any
)
