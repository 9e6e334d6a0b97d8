/*
 * On a thrown error, posts the Throwable itself to postDriverArriveError and its message inside
 * ResponseEvent(false, false).
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class DriverWaitNewErrorConsumer(private val action: DriverWaitNewAction): Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.postDriverArriveError.postValue(e)
    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e.message))
  }
}
