/*
 * On a failed take-order stream, posts the Throwable to postDriverGetError and ends with a fixed
 * error message instead of e.message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class DriverGetOrderErrorConsumer(
    private val action: DriverGetOrderAction
) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.postDriverGetError.postValue(e)
        action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))
    }

}
