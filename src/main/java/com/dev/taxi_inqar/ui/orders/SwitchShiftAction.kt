/*
 * Requests a shift switch without touching responseEvent. On failure, doOnError runs the logger
 * before the error consumer, so two error fields receive posts.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class SwitchShiftAction(val viewModel: OrdersViewModel) : () -> Disposable {

    override fun invoke(): Disposable {
        return viewModel.ordersRepository.switchShift().with(viewModel.scheduler)
            .doOnError(SwitchShiftErrorLogger(this))
            .subscribe(SwitchShiftResponseConsumer(this), SwitchShiftErrorConsumer(this))
    }
}
