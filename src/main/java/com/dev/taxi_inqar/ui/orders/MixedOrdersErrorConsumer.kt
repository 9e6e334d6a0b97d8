/*
 * Reports a failed mixed-orders request. It posts "error" to mixedOrdersErrors and a response
 * event with the message before it looks at the throwable's type.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer
import java.net.ConnectException

class MixedOrdersErrorConsumer(private val action: GetMixedOrdersAction): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        action.viewModel.mixedOrdersErrors.postValue("error")
        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = t.message))
        try {
            // A ConnectException is rethrown into the catch below, so its last posted response
            // event is connectionTimeout rather than the message. Any other throwable skips the
            // catch.
            if (t is ConnectException) throw t
            action.viewModel.mixedOrdersErrors.postValue("error")
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = t.message))
        } catch (ce: ConnectException) {
            action.viewModel.mixedOrdersErrors.postValue("error")
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    connectionTimeout = true
                )
            )
        }
    }
}
