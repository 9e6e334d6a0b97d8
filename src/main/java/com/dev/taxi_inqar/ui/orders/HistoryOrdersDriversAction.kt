/*
 * Loads the drivers' order history when invoked and returns the Disposable. The starting event is
 * set with value, so invoke must run on the main thread.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class HistoryOrdersDriversAction(val viewModel: OrdersViewModel) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(true)
        return with(viewModel.ordersRepository.getHistoryOrdersDrivers(), viewModel.scheduler)
            .subscribe(HistoryOrdersDriversSuccessConsumer(this), HistoryOrdersDriversErrorConsumer(this))
    }
}
