/*
 * Turns any Throwable it receives into an error ResponseEvent that carries only the message, which
 * may be null.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class PassengerReadyNewErrorConsumer(
    private val viewModel: OrdersViewModel
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = e.message))
    }
}
