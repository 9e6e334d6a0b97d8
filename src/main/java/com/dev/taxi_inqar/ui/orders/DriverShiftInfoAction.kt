/*
 * Fetches the current driver's shift info with no arguments. Unlike the other actions here, it
 * posts no starting event before subscribing.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class DriverShiftInfoAction(val viewModel: OrdersViewModel) : () -> Disposable {
    override fun invoke(): Disposable = with(viewModel.myDriversRepository.getDriverShiftInfo(), viewModel.scheduler)
        .subscribe(DriverShiftInfoSuccessConsumer(this), DriverShiftInfoErrorConsumer(this))
}
