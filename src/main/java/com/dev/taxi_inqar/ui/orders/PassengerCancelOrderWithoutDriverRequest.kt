/*
 * Cancels order orderId through ordersRepository.orderCanceledNew and hands the result and any
 * error to separate consumers; invoking it returns the Disposable, so the caller owns the
 * subscription.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable

internal class PassengerCancelOrderWithoutDriverRequest(
    val viewModel: OrdersViewModel,
    private val orderId: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .orderCanceledNew(orderId)
            .with(viewModel.scheduler)
            .subscribe(
                PassengerCancelOrderWithoutDriverResponseConsumer(this),
                PassengerCancelOrderWithoutDriverErrorConsumer(this)
            )
    }
}
