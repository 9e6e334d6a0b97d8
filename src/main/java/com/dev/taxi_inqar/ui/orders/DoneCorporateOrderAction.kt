/*
 * Marks one corporate ride done on the server: invoke publishes a starting ResponseEvent, then
 * subscribes the response and error consumers, which report back through the shared
 * OrdersViewModel.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

class DoneCorporateOrderAction(
    val viewModel: OrdersViewModel,
    private val corpRideId: Int
) :()->Disposable {
    override fun invoke(): Disposable {
        // This is set before subscribing, so the start event comes before any result the consumers
        // post.
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository.doneCorporateOrder(corpRideId)
            .with(viewModel.scheduler)
            .subscribe(
                DoneCorporateOrderResponseConsumer(this),
                DoneCorporateOrderErrorConsumer(this)

            )
    }

}
