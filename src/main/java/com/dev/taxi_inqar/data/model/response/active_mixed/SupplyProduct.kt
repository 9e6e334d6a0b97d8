/*
 * Reuses the mixed-orders SupplyProduct, so both packages name one type.
 */
package com.dev.taxi_inqar.data.model.response.active_mixed

typealias SupplyProduct = com.dev.taxi_inqar.data.model.response.mixed_orders.SupplyProduct
