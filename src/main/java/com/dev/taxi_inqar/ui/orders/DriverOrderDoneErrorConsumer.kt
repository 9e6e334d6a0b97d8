/*
 * On a failed completion stream, posts the exception message both as the error event and on
 * postOrderDoneError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class DriverOrderDoneErrorConsumer(
    private val action: DriverOrderDoneAction
) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
        action.viewModel.postOrderDoneError.postValue(e.message)
    }

}
