/*
 * Reports a thrown car model request error as ResponseEvent(false, false) with the exception
 * message.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class CarModelErrorConsumer(private val action: CarModelAction): Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e.message))
  }
}
