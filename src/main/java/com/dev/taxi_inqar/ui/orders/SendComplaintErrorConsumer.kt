/*
 * Posts the throwable to complaintValueError, then a false, false ResponseEvent with its message;
 * the !! on that call needs a non-null e.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class SendComplaintErrorConsumer(private val action: SendComplaintAction) : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.complaintValueError.postValue(e)
        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e!!.message))
    }
}
