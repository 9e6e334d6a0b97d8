/*
 * On a thrown error, posts ResponseEvent(false, false) carrying the exception message, which may
 * be null.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class ActivePassengerOrderErrorConsumer(private val action: ActivePassengerOrderAction):
  Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e.message))
  }
}
