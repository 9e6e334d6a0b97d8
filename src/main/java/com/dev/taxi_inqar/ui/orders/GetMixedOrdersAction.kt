/*
 * Starts the mixed-orders request for the view model, marking it as loading first and sending the
 * reply and any error to consumers that post results back to it.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable

class GetMixedOrdersAction(val viewModel: OrdersViewModel): Function0<Disposable> {
    override fun invoke(): Disposable {
        // This uses value rather than postValue, so invoke has to run on the main thread.
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository.getMixedOrders()
            .with(viewModel.scheduler)
            .doOnError(MixedOrdersDoOnError(this))
            .subscribe(MixedOrdersResponseConsumer(this), MixedOrdersErrorConsumer(this))
    }
}
