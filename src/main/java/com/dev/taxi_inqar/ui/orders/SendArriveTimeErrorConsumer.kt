/*
 * On a thrown failure, posts a false, false ResponseEvent with the message, then the "error"
 * marker to sendTimeValueError.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class SendArriveTimeErrorConsumer(private val action: SendArriveTimeAction) : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e!!.message))
        action.viewModel.sendTimeValueError.postValue("error")
    }
}
