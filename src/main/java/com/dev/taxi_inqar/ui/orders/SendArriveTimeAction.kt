/*
 * Sends the arrival time for an order. The true ResponseEvent is set synchronously through value,
 * so invoke must run on the main thread, and only then is the repository call subscribed.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class SendArriveTimeAction(val viewModel: OrdersViewModel,
                              val orderId: Int,
                              val time: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value =  OrdersViewModel.ResponseEvent(true)

        return viewModel.ordersRepository.sendArriveTime(orderId, time).with(viewModel.scheduler).subscribe(SendArriveTimeResponseConsumer(this),
                SendArriveTimeErrorConsumer(this))
    }
}
