/*
 * Handles an error thrown by the cancel-without-driver stream. The throwable goes to that flow's
 * error value and its message to the response event.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

internal class PassengerCancelOrderWithoutDriverErrorConsumer(private val request: PassengerCancelOrderWithoutDriverRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.passengerCancelWithoutDriverError.postValue(t)
        request.viewModel.responseEvent.postValue(ResponseEvent(error = t.message))

    }
}
