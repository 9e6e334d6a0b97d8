package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class MixedOrdersErrorConsumer(private val action: MixedOrdersAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Logs to stderr, posts a fixed marker, then isAddList, the event an empty passenger
        // history also posts.
        System.err.println("The error message of mixedOrders is: ${e.message}")
        action.viewModel.mixedOrdersErrors.postValue("error")
        action.viewModel.responseEvent.postValue(ResponseEvent(isAddList = true))
    }
}
