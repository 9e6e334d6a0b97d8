/*
 * Cancels one order through the repository's orderCanceledNew call after setting a loading event.
 * It routes the results to the PassengerCancelOrder consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

internal class PassengerCancelOrderRequest(val viewModel: OrdersViewModel,val orderId:Int) : () -> Disposable {
    override fun invoke(): Disposable {
        // mark the request as loading
        viewModel.responseEvent.value = ResponseEvent(true)
        // The returned Disposable lets the caller cancel the call.
        return viewModel.ordersRepository
            .orderCanceledNew(orderId).with(viewModel.scheduler)
            .subscribe(
                PassengerCancelOrderResponseConsumer(this),
                PassengerCancelOrderErrorConsumer(this))
    }
}
