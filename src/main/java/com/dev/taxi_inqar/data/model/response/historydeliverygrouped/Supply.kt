/*
 * Immutable record of one supply entry that nests its shop, its user and a list of product lines.
 * Data class equality, hashCode and copy cover every listed field, including the nested objects.
 */
package com.dev.taxi_inqar.data.model.response.historydeliverygrouped

/**
 * Fields typed Any have no static type, so callers must check or cast them before use.
 */
data class Supply(
    val address: String,
    val author: Int,
    val cash_traffic_status: Any,
    val client_sum: Int,
    val comment: String,
    val confirmed_status: Int,
    val created_at: String,
    val delivery_price: Int,
    val driver_id: Int,
    val id: Int,
    val invoice_id: Any,
    val invoice_status: Any,
    val is_test: Boolean,
    val manager_id: Any,
    val orderType: String,
    val pay_type: Int,
    val payment_link: Any,
    val price: Int,
    val ready_time: String,
    val shop: Shop,
    val shop_id: Int,
    val shop_manager_id: Any,
    val productBankName: String,
    val status: Int,
    val supplyProducts: List<SupplyProduct>,
    val total_price: Int,
    val updated_at: String,
    val user: User,
    val zone_id: Int
)
