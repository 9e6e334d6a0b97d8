/*
 * Holds one delivery-history entry as an immutable data class, with numeric fields defaulting to
 * Int.MIN_VALUE and text fields to an empty string.
 */
package com.dev.taxi_inqar.data.model.response.historyparsed

import com.dev.taxi_inqar.data.model.response.historydeliverygrouped.Shop

/**
 * Only shop has no default, so every construction must pass a Shop. Because manager_id,
 * payment_link and shop_manager_id are typed Any, readers must check their runtime type before
 * use.
 */
data class DeliveryHistory(
    val type:Int = Int.MIN_VALUE,
    val date: String = "",
    val delivery_sum: Int = Int.MIN_VALUE,
    val address: String = "",
    val author: Int = Int.MIN_VALUE,
    val client_sum: Int = Int.MIN_VALUE,
    val comment: String = "",
    val created_at: String = "",
    val delivery_price: Int = Int.MIN_VALUE,
    val driver_id: Int = Int.MIN_VALUE,
    val id: Int = Int.MIN_VALUE,
    val manager_id: Any = "",
    val orderType: String = "",
    val pay_type: Int = Int.MIN_VALUE,
    val payment_link: Any = "",
    val price: Int = Int.MIN_VALUE,
    val ready_time: String = "",
    val shop: Shop,
    val shop_id: Int = Int.MIN_VALUE,
    val shop_manager_id: Any = "",
    val status: Int = Int.MIN_VALUE,
    val total_price: Int = Int.MIN_VALUE,
    val bankName: String = "",
    val updated_at: String = "",
    val phone: String = ""
)
