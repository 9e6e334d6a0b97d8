/*
 * Starts the orders request for the given status and expand values, marking the view model as
 * loading and passing the outcome to OrdersResponseConsumer or OrdersErrorConsumer.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable

class GetOrdersAction(val viewModel: OrdersViewModel, private val status: Int, private val expand: String): Function0<Disposable> {
    override fun invoke(): Disposable {
        // The loading flag is set synchronously through value, so invoke must run on the main
        // thread; the consumers post the outcome later.
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository.getOrders(status, expand)
            .with(viewModel.scheduler)
            .subscribe(OrdersResponseConsumer(this), OrdersErrorConsumer(this))
    }
}
