/*
 * Posts the string error to advertValueError whenever the advert request throws.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class AdvertErrorConsumer(private val action: AdvertAction): Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.advertValueError.postValue("error")
  }
}
