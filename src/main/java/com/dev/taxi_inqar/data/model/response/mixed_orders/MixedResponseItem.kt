/*
 * Holds one order from a mixed order list as Gson maps it, covering the passenger, the driver, the
 * route, prices, status, the shop and its supply products. Every field carries @Expose, so a Gson
 * instance that keeps only exposed fields still reads and writes all of them.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

import com.google.gson.annotations.Expose

/**
 * Fields typed Any take any JSON shape: Gson gives a Double for a number, a String for text and a
 * map for an object. Int.MAX_VALUE marks a number not set in Kotlin code, since zero can be a real
 * value.
 */
data class MixedResponseItem(
    @Expose val passenger_id: Int = Int.MAX_VALUE,
    @Expose val driver_id: Any = "",
    @Expose val location_from: String? = "",
    @Expose val location_to: String? = "",
    @Expose val coordinates_from: String? = "",
    @Expose val coordinates_to: String? = "",
    @Expose val address: String? = "",
    @Expose val city_id: Int = Int.MAX_VALUE,
    @Expose val client_sum: Int = Int.MAX_VALUE,
    @Expose val comment: String? = "",
    @Expose val created_at: String? = "",
    @Expose val date_start: Any = "",
    @Expose val delivery_price: Int = Int.MAX_VALUE,
    @Expose val distance: Any = "",
    @Expose val driverEntity: Any = "",
    @Expose val driverPhoneNumber: Any = "",
    @Expose val driver_price: Any = "",
    @Expose val id: Int = Int.MAX_VALUE,
    @Expose val manager_id: Any = "",
    @Expose val orderType: String = "",
    @Expose val passengerEntity: PassengerEntity,
    @Expose val passengerExtraName: String = "",
    @Expose val pay_type: Int = Int.MAX_VALUE,
    @Expose val price: Int = Int.MAX_VALUE,
    @Expose val reviewId: Int = Int.MAX_VALUE,
    @Expose val shopInfo: ShopInfo,
    @Expose val shop_manager_id: Any = "",
    @Expose val status: Int = Int.MAX_VALUE,
    @Expose val supplyProducts: List<SupplyProduct>,
    @Expose val tempDriverEntity: Any = "",
    @Expose val temp_driver_id: Any = "",
    @Expose val time_arrive: Any = "",
    @Expose val transaction_id: Any = "",
    @Expose val transaction_status: Any = "",
    @Expose val type: Int = Int.MAX_VALUE,
    @Expose val updated_at: String? = "",
    @Expose val user_id: Int = Int.MAX_VALUE,
    @Expose val userPhone: String? = "",
    @Expose val ready_time: String? = "",
    @Expose val productBankName: String? = "",
    @Expose val discount_price: Int? = 0
)
