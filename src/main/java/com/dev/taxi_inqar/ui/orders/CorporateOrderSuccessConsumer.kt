/*
 * Handles the corporate order list response: success posts ResponseEvent(false, true), while an
 * HTTP failure posts an error string and a ResponseEvent(false, false) with a message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder

import io.reactivex.functions.Consumer

import retrofit2.Response

class CorporateOrderSuccessConsumer(private val action: CorporateOrderAction):
  Consumer<retrofit2.Response<List<CorporateOrder>>> {
  override fun accept(response: Response<List<CorporateOrder>>) {
    if (response.isSuccessful) {
      // Only the first order is posted; a null body or empty list posts none, yet success is still
      // reported below.
      response.body()?.firstOrNull()?.let { action.viewModel.corporateActiveOrderValue.postValue(it) }
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
    } else {
      action.viewModel.corporateActiveOrderValueError.postValue("error")
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false,
        "Ошибка смены режима"))
    }
  }
}
