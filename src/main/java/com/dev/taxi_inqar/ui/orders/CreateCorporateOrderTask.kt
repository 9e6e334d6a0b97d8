/*
 * Creates a corporate order between two location strings when invoked. It sets responseEvent to
 * loading before subscribing, so the corporate-order consumers can overwrite it with the outcome.
 * The returned Disposable lets the caller cancel before either consumer runs.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.disposables.Disposable

class CreateCorporateOrderTask(
    val viewModel: OrdersViewModel,
    private val locationFrom: String,
    private val locationTo: String
) : Function0<Disposable> {

    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(isLoading = true)

        return viewModel.ordersRepository.createCorporateOrder(locationFrom, locationTo)
            .with(viewModel.scheduler)
            .subscribe(
                CreateCorporateOrderResponseConsumer(this),
                CreateCorporateOrderErrorConsumer(this)
            )
    }
}
