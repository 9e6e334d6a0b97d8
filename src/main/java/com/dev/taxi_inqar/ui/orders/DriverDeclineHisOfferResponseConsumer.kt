/*
 * Interprets the decline reply: a 2xx status posts success to driverDeclineHisOfferValue, and any
 * other status posts to driverDeclineHisOfferError with a fixed message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

class DriverDeclineHisOfferResponseConsumer (private val action: DriverDeclineHisOfferAction):
    Consumer<Response<Any>> {
    override fun accept(response: Response<Any>) {
        // The body is ignored, and only the status decides the branch.
        if (response.isSuccessful){
            action.viewModel.driverDeclineHisOfferValue.postValue("success")
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
        }
        else{
            action.viewModel.driverDeclineHisOfferError.postValue("error")
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка смены режима"))
        }
    }

}
