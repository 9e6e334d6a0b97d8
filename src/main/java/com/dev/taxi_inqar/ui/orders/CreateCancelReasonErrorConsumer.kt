/*
 * On a failed cancel-reason request, posts the throwable to postPassengerReasonError and a
 * ResponseEvent carrying its message, so observers of either stream learn of it.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

class CreateCancelReasonErrorConsumer(private val task: CreateCancelReasonTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.postPassengerReasonError.postValue(e)
        task.viewModel.responseEvent.postValue(
            ResponseEvent(
                error = e.message
            )
        )
    }
}
