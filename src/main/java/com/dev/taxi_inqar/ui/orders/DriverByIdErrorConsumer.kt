/*
 * Turns a transport error from the driver lookup into a responseEventDriver that carries the
 * throwable's message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEventDriver
import io.reactivex.functions.Consumer

class DriverByIdErrorConsumer(private val action: DriverByIdAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.responseEventDriver.postValue(ResponseEventDriver(error = e.message))
    }
}
