package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class MixedOrdersDoOnError(private val action: GetMixedOrdersAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Logs to stderr, posts a fixed marker, then isNull, the event an empty passenger
        // history also posts.
        System.err.println("The error message of mixedOrders is: ${e.message}")
        action.viewModel.mixedOrdersErrors.postValue("error")
        action.viewModel.responseEvent.postValue(ResponseEvent(isNull = true))
    }
}
