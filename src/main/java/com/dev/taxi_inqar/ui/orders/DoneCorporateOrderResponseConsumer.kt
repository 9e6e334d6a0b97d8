/*
 * Turns the server reply for the corporate-done request into view-model updates, choosing success
 * or error by the HTTP status.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

class DoneCorporateOrderResponseConsumer (private val action: DoneCorporateOrderAction):
    Consumer<Response<Any>> {
    override fun accept(response: Response<Any>) {
        // isSuccessful covers codes 200 to 299, so a 404, for example, takes the else branch with
        // its fixed error text.
        if (response.isSuccessful){
            action.viewModel.corporateOrderDoneValue.postValue("success")
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
        }
        else{
            action.viewModel.corporateOrderDoneValueError.postValue("error")
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка смены режима"))

        }
    }

}
