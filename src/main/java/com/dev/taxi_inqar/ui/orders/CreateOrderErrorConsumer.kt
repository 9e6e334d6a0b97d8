/*
 * On a failed order-creation stream, posts the throwable to postCreateError and its message,
 * possibly null, as a ResponseEvent error.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

class CreateOrderErrorConsumer(private val task: CreateOrderTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.postCreateError.postValue(e)
        task.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }
}
