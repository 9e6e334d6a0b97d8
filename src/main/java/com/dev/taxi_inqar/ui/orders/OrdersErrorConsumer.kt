/*
 * Turns a failed orders request into an orderErrors signal plus one of two events:
 * connectionTimeout for a ConnectException, or an event carrying the throwable's message.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer
import java.net.ConnectException

class OrdersErrorConsumer(private val action: GetOrdersAction): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        try {
            // Rethrowing sends connection failures into the catch block, so only they get the
            // connectionTimeout event.
            if (t is ConnectException) throw t
            action.viewModel.orderErrors.postValue("error")
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(error = t.message))
        } catch (ce: ConnectException) {
            action.viewModel.orderErrors.postValue("error")
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(connectionTimeout = true))
        }
    }

}
