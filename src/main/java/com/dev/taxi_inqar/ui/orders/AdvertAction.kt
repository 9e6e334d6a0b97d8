/*
 * Starts the advert request and returns its Disposable; the advert consumers post the result or an
 * error to the view model.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class AdvertAction(val viewModel: OrdersViewModel): () -> Disposable {
  override fun invoke(): Disposable {
    return viewModel.ordersRepository.getAdvert().with(viewModel.scheduler).subscribe(
      AdvertSuccessConsumer(this),
      AdvertErrorConsumer(this)
    )
  }
}
