/*
 * Requests the car model with the given id from myDriversRepository after setting
 * ResponseEvent(true) directly on responseEvent, and returns the Disposable wired to the car model
 * consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class CarModelAction(val viewModel: OrdersViewModel, val modelId: Int):
  () -> Disposable {
  override fun invoke(): Disposable {
    viewModel.responseEvent.value =
      OrdersViewModel.ResponseEvent(
        true
      )
    return viewModel.myDriversRepository.getCarModel(modelId).with(viewModel.scheduler).subscribe(
      CarModelSuccessConsumer(this),
      CarModelErrorConsumer(this)
    )
  }
}
