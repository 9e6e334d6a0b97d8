/*
 * On a failed corporate-order request, posts a literal "error" to corporateOrderValueCreateError
 * and a ResponseEvent with the exception's message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

class CreateCorporateOrderErrorConsumer(
    private val task: CreateCorporateOrderTask
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.corporateOrderValueCreateError.postValue("error")
        task.viewModel.responseEvent.postValue(
            ResponseEvent(
                error = e.message
            )
        )
    }
}
