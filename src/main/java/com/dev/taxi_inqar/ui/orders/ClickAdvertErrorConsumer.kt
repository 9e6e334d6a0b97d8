/*
 * Reports a failed advert-click request by posting a ResponseEvent whose error is the exception's
 * message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

class ClickAdvertErrorConsumer(private val task: ClickAdvertTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.responseEvent.postValue(
            ResponseEvent(
                error = e.message
            )
        )
    }
}
