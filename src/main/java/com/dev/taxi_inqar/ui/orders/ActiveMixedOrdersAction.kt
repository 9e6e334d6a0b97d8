/*
 * Starts the active mixed orders request and returns its Disposable, wiring the success and error
 * consumers that update the view model.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class ActiveMixedOrdersAction(val viewModel: OrdersViewModel): () -> Disposable {
  override fun invoke(): Disposable {
    return viewModel.ordersRepository.getActiveMixedOrders().with(viewModel.scheduler).subscribe(
      ActiveMixedOrdersSuccessConsumer(this),
      ActiveMixedOrdersErrorConsumer(this)
    )
  }
}
