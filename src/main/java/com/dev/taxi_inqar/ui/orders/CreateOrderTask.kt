package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

/**
 * Carries the view model that the create-order consumers publish their results to.
 * Invoked as a ()->Disposable. The caller owns the returned Disposable, and disposing it stops
 * either consumer from running.
 */
class CreateOrderTask(
    val viewModel: OrdersViewModel,
    private val location_from: String,
    private val location_end: String,
    private val price: Int,
    private val comment: String,
    private val coordinates_from: String,
    private val coordinates_end: String
) :()->Disposable {
    override fun invoke(): Disposable {
        // Set before subscribing, so it comes before any event the consumers post.
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository.createOrder(
            location_from,
            location_end,
            price,
            comment,
            coordinates_from,
            coordinates_end
        ).with(viewModel.scheduler)
            .subscribe(
                CreateOrderResponseConsumer(this),
                CreateOrderErrorConsumer(this)

            )
    }

}
