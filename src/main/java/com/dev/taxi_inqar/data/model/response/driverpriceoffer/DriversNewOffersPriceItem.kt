/*
 * Links one driver_id and order_id to an offered price and discount_price, embedding DriverInfo.
 */
package com.dev.taxi_inqar.data.model.response.driverpriceoffer

data class DriversNewOffersPriceItem(
    val created_at: String,
    val driverInfo: DriverInfo,
    val driver_id: Int,
    val id: Int,
    val order_id: Int,
    val price: Int,
    val updated_at: String,
    val discount_price: Int
)
