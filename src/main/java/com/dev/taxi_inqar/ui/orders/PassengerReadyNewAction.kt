/*
 * Starts the passenger-ready request for one order. It marks the view model busy with a true
 * ResponseEvent, then subscribes the repository call with consumers that are given the view model
 * itself.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class PassengerReadyNewAction(val viewModel: OrdersViewModel, val orderId: Int) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(true)

        return viewModel.ordersRepository.passengerReadyNew(orderId)
            .with(viewModel.scheduler)
            .subscribe(
                PassengerReadyNewResponseConsumer(viewModel),
                PassengerReadyNewErrorConsumer(viewModel)
            )
    }
}
