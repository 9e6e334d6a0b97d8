/*
 * Posts a fixed error message to activeMixedError when the active mixed orders request throws.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class ActiveMixedOrdersErrorConsumer(private val action: ActiveMixedOrdersAction):
  Consumer<Throwable> {
  override fun accept(e: Throwable) {
    action.viewModel.activeMixedError.postValue("Ошибка получения активного заказа")
  }
}
