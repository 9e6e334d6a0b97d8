/*
 * Holds one catalog product with its price, discount, category link and status code.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

data class Product(
    val category_id: Int,
    val code: String,
    val description: String,
    val discount: Int,
    val id: Int,
    val image: String,
    val name: String,
    val price: Int,
    val status: Int
)
