/*
 * Sends driverWaitNew for the given order id, setting ResponseEvent(true) directly on
 * responseEvent before subscribing, and returns the Disposable wired to the wait consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class DriverWaitNewAction(val viewModel: OrdersViewModel, val orderId: Int):
  () -> Disposable {
  override fun invoke(): Disposable {
    viewModel.responseEvent.value =
      OrdersViewModel.ResponseEvent(true)
    return viewModel.ordersRepository.driverWaitNew(orderId).with(viewModel.scheduler).subscribe(
      DriverWaitNewSuccessConsumer(this),
      DriverWaitNewErrorConsumer(this)
    )
  }
}
