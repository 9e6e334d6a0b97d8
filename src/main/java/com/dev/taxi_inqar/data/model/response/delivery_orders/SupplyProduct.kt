/*
 * Reuses the active-delivery SupplyProduct, so both packages name one type.
 */
package com.dev.taxi_inqar.data.model.response.delivery_orders

typealias SupplyProduct = com.dev.taxi_inqar.data.model.response.get_active_delivery.SupplyProduct
