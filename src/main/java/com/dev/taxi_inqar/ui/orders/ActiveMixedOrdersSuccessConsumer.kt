/*
 * Handles the active mixed orders response: a successful HTTP status posts the body, possibly
 * null, to activeMixedValue; otherwise the same message the error consumer uses goes to
 * activeMixedError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.active_mixed.ActiveMixedOrders

import io.reactivex.functions.Consumer

import retrofit2.Response

class ActiveMixedOrdersSuccessConsumer(private val action: ActiveMixedOrdersAction): Consumer<retrofit2.Response<ActiveMixedOrders>> {
  override fun accept(response: Response<ActiveMixedOrders>) {
    if (response.isSuccessful) {
      action.viewModel.activeMixedValue.postValue(response.body())
    } else {
      action.viewModel.activeMixedError.postValue("Ошибка получения активного заказа")
    }
  }
}
