/*
 * Completes an order by orderId through orderCompletedNew, posting a starting event and passing
 * the outcome to the driver-order-done consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

class DriverOrderDoneAction(
    val viewModel: OrdersViewModel,
    private val orderId: Int
) :()->Disposable {
    /**
     * Returns the subscription so the caller can dispose it and drop any pending callbacks.
     */
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository.orderCompletedNew(orderId)
            .with(viewModel.scheduler)
            .subscribe(
                DriverOrderDoneResponseConsumer(this),
                DriverOrderDoneErrorConsumer(this)

            )
    }

}
