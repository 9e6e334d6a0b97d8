/*
 * Handles an error thrown by the cancel-order stream. Its message goes to the response event and
 * the throwable itself to the cancel error value.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

internal class PassengerCancelOrderErrorConsumer(private val request: PassengerCancelOrderRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.responseEvent.postValue(ResponseEvent(error = t.message))
        request.viewModel.postPassengerCancelOrderError.postValue(t)

    }

}
