/*
 * Creates a courier order when invoked, passing the two locations, price, comment and two
 * coordinate strings to the repository. It sets responseEvent to loading first, then the
 * courier-order consumers report the outcome through the view model.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.disposables.Disposable

class CreateCourierOrderTask(
    val viewModel: OrdersViewModel,
    private val locationFrom: String,
    private val locationTo: String,
    private val price: Int,
    private val comment: String,
    private val coordinatesFrom: String,
    private val coordinatesTo: String
) : Function0<Disposable> {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(isLoading = true)

        // The arguments go in the order createCourierOrder declares, and nothing here checks them,
        // so empty or zero values reach the request as given.
        return viewModel.ordersRepository.createCourierOrder(
                locationFrom,
                locationTo,
                price,
                comment,
                coordinatesFrom,
                coordinatesTo
            )
            .with(viewModel.scheduler)
            .subscribe(
                CreateCourierOrderResponseConsumer(this),
                CreateCourierOrderErrorConsumer(this)
            )
    }
}
