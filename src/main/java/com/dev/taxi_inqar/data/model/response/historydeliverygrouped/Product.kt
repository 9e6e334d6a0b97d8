/*
 * One product record, with identifiers, text fields, integer price, discount and status, and an
 * untyped image.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

data class Product(
    val category_id: Int,
    val code: String,
    val description: String,
    val discount: Int,
    val id: Int,
    val image: Any,
    val name: String,
    val price: Int,
    val status: Int
)
