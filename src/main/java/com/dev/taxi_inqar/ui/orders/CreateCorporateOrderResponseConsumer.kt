/*
 * Routes the corporate-order creation response. A 2xx posts the CorporateOrder body to
 * corporateOrderValue plus a success ResponseEvent. Any other status posts "error" to
 * corporateOrderValueCreateError and a fixed error text.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

import retrofit2.Response

class CreateCorporateOrderResponseConsumer(
    private val task: CreateCorporateOrderTask
) : Consumer<Response<CorporateOrder>> {
    override fun accept(response: Response<CorporateOrder>) {
        if (response.isSuccessful) {
            // The body can be null even for a 2xx, and is posted as it is.
            task.viewModel.corporateOrderValue.postValue(response.body())
            task.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
        } else {
            task.viewModel.corporateOrderValueCreateError.postValue("error")
            task.viewModel.responseEvent.postValue(
                ResponseEvent(
                    error = "Ошибка смены режима"
                )
            )
        }
    }
}
