/*
 * Handles the car model response: success posts ResponseEvent(false, true) and then the CarBrand
 * list to postCarModel; an HTTP failure posts only ResponseEvent(false, false) with a fixed
 * message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand

import io.reactivex.functions.Consumer

import retrofit2.Response

class CarModelSuccessConsumer(private val action: CarModelAction):
  Consumer<retrofit2.Response<List<CarBrand>>> {
  override fun accept(response: Response<List<CarBrand>>) {
    if (response.isSuccessful) {
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
      action.viewModel.postCarModel.postValue(response.body())
    } else {
      action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false,
        "Ошибка получения данных водителя"))
    }
  }
}
