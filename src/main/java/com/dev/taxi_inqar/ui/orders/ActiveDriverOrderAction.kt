/*
 * Starts the active driver order request for the given expand value and returns its Disposable;
 * results go to the matching success and error consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class ActiveDriverOrderAction(val viewModel: OrdersViewModel, val expand: String):
  () -> Disposable {
  override fun invoke(): Disposable {
    return viewModel.ordersRepository.getActiveDriverOrder(expand).with(viewModel.scheduler).subscribe(
      ActiveDriverOrderSuccessConsumer(this),
      ActiveDriverOrderErrorConsumer(this)
    )
  }
}
