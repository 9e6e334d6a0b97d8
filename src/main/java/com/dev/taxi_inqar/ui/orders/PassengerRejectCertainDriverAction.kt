/*
 * Sends a rejection of one driver for one order and first publishes a true ResponseEvent. The
 * action passes itself to both consumers, which reach the view model through its viewModel field.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class PassengerRejectCertainDriverAction(
    val viewModel: OrdersViewModel,
    val orderId: String,
    val driverId: String
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(true)

        return viewModel.ordersRepository.passengerRejectCertainDriver(orderId, driverId)
            .with(viewModel.scheduler)
            .subscribe(
                PassengerRejectCertainDriverResponseConsumer(this),
                PassengerRejectCertainDriverErrorConsumer(this)
            )
    }
}
