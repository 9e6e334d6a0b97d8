/*
 * Starts a driver's price offer for one order. It sets a loading event first and routes the result
 * to the two OfferPriceByDriver consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

/**
 * orderId and price are passed to the repository unchanged, with no range check here.
 */
internal class OfferPriceByDriverRequest(
    val viewModel: OrdersViewModel,
    val orderId:Int,
    val price:Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        // mark the request as loading
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository
            .offerPriceByDriver(orderId, price).with(viewModel.scheduler)
            .subscribe(
                OfferPriceByDriverResponseConsumer(this),
                OfferPriceByDriverErrorConsumer(this))
    }
}
