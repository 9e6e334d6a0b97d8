/*
 * Posts the advert body to advertValue on a successful HTTP status, and the same error string as
 * the error consumer to advertValueError otherwise.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.advert.Advert

import io.reactivex.functions.Consumer

import retrofit2.Response

class AdvertSuccessConsumer(private val action: AdvertAction):
  Consumer<retrofit2.Response<Advert>> {
  override fun accept(response: Response<Advert>) {
    if (response.isSuccessful) {
      action.viewModel.advertValue.postValue(response.body())
    } else {
      action.viewModel.advertValueError.postValue("error")
    }
  }
}
