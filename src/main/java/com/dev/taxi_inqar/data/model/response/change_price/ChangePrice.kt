package com.dev.taxi_inqar.data.model.response.change_price

import com.dev.taxi_inqar.data.model.response.ordercreate.OrderCreateResponse

/** PUT v1/order/update answers with the order, as for changeOrderStatus. */
typealias ChangePrice = OrderCreateResponse
