/*
 * Sends a cancellation reason text for an order when invoked. It first sets responseEvent to
 * loading, then subscribes the cancel-reason consumers, which later replace that loading state
 * with success or an error.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.disposables.Disposable

class CreateCancelReasonTask(
    val viewModel: OrdersViewModel,
    private val orderId: Int,
    private val text: String
) : Function0<Disposable> {

    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(isLoading = true)

        return viewModel.ordersRepository.createCancelReason(orderId, text)
            .with(viewModel.scheduler)
            .subscribe(
                CreateCancelReasonResponseConsumer(this),
                CreateCancelReasonErrorConsumer(this)
            )
    }
}
