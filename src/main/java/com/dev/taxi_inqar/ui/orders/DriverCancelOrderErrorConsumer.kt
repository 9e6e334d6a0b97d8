/*
 * Reports a failed cancel stream with an error event holding the exception message, and posts the
 * Throwable itself on postDriverCancelOrderError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class DriverCancelOrderErrorConsumer(
    private val action: DriverCancelOrderAction
) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
        action.viewModel.postDriverCancelOrderError.postValue(e)
    }

}
