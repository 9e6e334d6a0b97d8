/*
 * Submits a complaint with a reason for an order. The true ResponseEvent is set on the calling
 * thread before subscribing, so observers see the busy state before any posted result.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class SendComplaintAction(val viewModel: OrdersViewModel,
                               val orderId: Int,
                               val reason: String
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value =  OrdersViewModel.ResponseEvent(true)

        return viewModel.ordersRepository.sendComplaint(orderId, reason).with(viewModel.scheduler).subscribe(SendComplaintResponseConsumer(this),
                SendComplaintErrorConsumer(this)
        )
    }
}
