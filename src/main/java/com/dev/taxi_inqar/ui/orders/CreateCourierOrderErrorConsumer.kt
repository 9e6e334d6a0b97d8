/*
 * Handles a failed courier-order request by posting the throwable to postCreateError and its
 * message to responseEvent. CreateOrderErrorConsumer posts to the same two streams.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

class CreateCourierOrderErrorConsumer(private val task: CreateCourierOrderTask) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.postCreateError.postValue(e)
        task.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }
}
