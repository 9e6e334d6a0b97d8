/*
 * Fetches one corporate order by id when invoked and returns the Disposable, so the caller can
 * cancel the request.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class CorporateOrderAction(val viewModel: OrdersViewModel, private val id: Int) : () -> Disposable{
    override fun invoke(): Disposable {
        // This is set synchronously with value rather than postValue, so invoke must be called on
        // the main thread.
        viewModel.responseEvent.value = ResponseEvent(true)
        return with(viewModel.ordersRepository.getCorporateOrder(id), viewModel.scheduler)
            .subscribe(CorporateOrderSuccessConsumer(this), CorporateOrderErrorConsumer(this))
    }
}
