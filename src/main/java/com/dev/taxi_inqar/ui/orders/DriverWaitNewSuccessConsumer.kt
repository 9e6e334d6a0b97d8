/*
 * Handles the driverWaitNew response: success posts ResponseEvent(false, true) and then the string
 * success to postDriverArriveEvent; an HTTP failure posts the error body to postDriverArriveError,
 * then a failed ResponseEvent.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

class DriverWaitNewSuccessConsumer(private val action: DriverWaitNewAction):
  Consumer<retrofit2.Response<OrdersResponse>> {
  override fun accept(response: Response<OrdersResponse>) {
    if (response.isSuccessful) {
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
      action.viewModel.postDriverArriveEvent.postValue("success")
    } else {
      // postDriverArriveError receives the error body here but a Throwable from the error
      // consumer.
      action.viewModel.postDriverArriveError.postValue(response.errorBody())
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false,
        "Ошибка изменения статуса заказа"))
    }
  }
}
