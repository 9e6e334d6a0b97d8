/*
 * Fetches a driver by driver_id and returns the Disposable, passing expand to the repository
 * unchanged. Its events go to responseEventDriver, not the shared responseEvent.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEventDriver
import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class DriverByIdAction(val viewModel: OrdersViewModel, private val driver_id: Int, private val expand: String) : () -> Disposable {
    override fun invoke(): Disposable {
        // This is assigned with value before subscribing, so invoke must run on the main thread.
        viewModel.responseEventDriver.value = ResponseEventDriver(true)
        return with(
            viewModel.myDriversRepository.getDriverById(driver_id, expand),
            viewModel.scheduler
        )
            .subscribe(DriverByIdSuccessConsumer(this), DriverByIdErrorConsumer(this))
    }
}
