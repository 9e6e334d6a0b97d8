/*
 * Fetches the location of the driver with driver_user_id and returns the Disposable. The error
 * consumer is a shared object that does nothing, so a network failure posts nothing after the
 * starting event.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class DriverLocationAction(val viewModel: OrdersViewModel, private val driver_user_id: Int) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(true)
        return with(viewModel.myDriversRepository.getDriverLocation(driver_user_id), viewModel.scheduler)
            .subscribe(DriverLocationSuccessConsumer(this), DriverLocationErrorConsumer)
    }
}
