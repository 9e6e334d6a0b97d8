/*
 * Starts the passenger's acceptance of one driver for an order. It marks loading first and routes
 * the response and any error to the PassengerAcceptCertainDriver consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

/**
 * Both ids are Strings, unlike the Int ids of the other order requests.
 */
internal class PassengerAcceptCertainDriverRequest(
    val viewModel: OrdersViewModel,
    val orderId:String,
    val driverId:String
) : () -> Disposable {
    override fun invoke(): Disposable {
        // mark the request as loading
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository
            .passengerAcceptCertainDriver(orderId,driverId).with(viewModel.scheduler)
            .subscribe(
                PassengerAcceptCertainDriverResponseConsumer(this),
                PassengerAcceptCertainDriverErrorConsumer(this))
    }
}
