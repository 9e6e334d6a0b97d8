/*
 * Handles a completed active driver order request: a successful, non-empty list posts its first
 * order to activeDriverOrder, while an HTTP failure posts an error Event.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.util.Event

import io.reactivex.functions.Consumer

import retrofit2.Response

import unnamed.ActiveDriverOrder

class ActiveDriverOrderSuccessConsumer(private val action: ActiveDriverOrderAction):
  Consumer<retrofit2.Response<List<unnamed.ActiveDriverOrder>>> {
  override fun accept(response: Response<List<ActiveDriverOrder>>) {
    if (response.isSuccessful) {
      if (response.body()?.isNotEmpty()!!) {
        action.viewModel.activeDriverOrder.postValue(response.body()!![0])
      } else {
        // An empty list is reported with the same error Event as an HTTP failure.
        action.viewModel.activeDriverOrderError.postValue(Event("error"))
      }
    } else {
      action.viewModel.activeDriverOrderError.postValue(Event("error"))
    }
  }
}
