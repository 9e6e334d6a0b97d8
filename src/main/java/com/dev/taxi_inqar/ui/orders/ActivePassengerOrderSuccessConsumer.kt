package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.activecity.ActivePassengerOrder

import io.reactivex.functions.Consumer

import retrofit2.Response

class ActivePassengerOrderSuccessConsumer(private val action: ActivePassengerOrderAction):
  Consumer<retrofit2.Response<List<ActivePassengerOrder>>> {
  override fun accept(response: Response<List<ActivePassengerOrder>>) {
    if (response.isSuccessful) {
      // The ResponseEvent is posted before the order. Only the first list element is kept; an empty
      // list posts null.
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
      action.viewModel.activePassengerOrder.postValue(response.body()!!.firstOrNull())
    } else {
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false,
        "Ошибка получения активного заказа"
      ))
    }
  }
}
