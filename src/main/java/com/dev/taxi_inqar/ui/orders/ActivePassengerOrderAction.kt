/*
 * Starts the active passenger order request for the given expand value, first assigning
 * ResponseEvent(true) directly with value so observers see it before any consumer posts.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class ActivePassengerOrderAction(val viewModel: OrdersViewModel, val expand: String):
  () -> Disposable {
  override fun invoke(): Disposable {
    viewModel.responseEvent.value =
      OrdersViewModel.ResponseEvent(true)
    return viewModel.ordersRepository.getActivePassengerOrder(expand).with(viewModel.scheduler).subscribe(
      ActivePassengerOrderSuccessConsumer(this),
      ActivePassengerOrderErrorConsumer(this)
    )
  }
}
