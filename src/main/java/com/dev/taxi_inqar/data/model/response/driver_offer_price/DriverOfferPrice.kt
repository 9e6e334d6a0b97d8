/*
 * Plain holder for two integer prices, discount_price and price, with no annotations.
 */
package com.dev.taxi_inqar.data.model.response.driver_offer_price

data class DriverOfferPrice(

    val discount_price: Int,

    val price: Int

)
