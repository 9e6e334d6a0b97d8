package com.dev.taxi_inqar.ui.history_driver

import com.dev.taxi_inqar.data.model.response.driver_delivery_history.SupplyProduct
import com.dev.taxi_inqar.data.model.response.get_active_delivery.Product
import com.dev.taxi_inqar.ui.delivery.DeliveryProductAdapter
import com.dev.taxi_inqar.data.model.response.get_active_delivery.SupplyProduct as ActiveSupplyProduct

/**
 * The products of a delivery from the driver's history, in DeliveryProductAdapter's rows: each
 * history product is shown as the active-delivery product it mirrors.
 */
class DeliveryHistoryProductAdapter : DeliveryProductAdapter() {

    @JvmName("setHistoryDataOrder")
    fun setDataOrder(list: List<SupplyProduct>) = setDataOrder(list.map {
        ActiveSupplyProduct(
            it.product.run { Product(categoryId, code, description, discount, id, image?.toString() ?: "", name, shopId) },
            it.quantity,
            it.price
        )
    })
}
