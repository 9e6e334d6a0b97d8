/*
 * Turns any error thrown by the active driver order request into an error Event on
 * activeDriverOrderError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.util.Event

import io.reactivex.functions.Consumer

class ActiveDriverOrderErrorConsumer(private val action: ActiveDriverOrderAction):
  Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.activeDriverOrderError.postValue(Event("error"))
  }
}
