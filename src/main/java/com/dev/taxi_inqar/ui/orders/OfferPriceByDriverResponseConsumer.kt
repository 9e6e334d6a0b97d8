/*
 * Handles the HTTP response of a driver's price offer. A success ends loading and posts the offer
 * body. A failure parses the JSON error body and routes two known server messages to their own
 * error values.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.driver_offer_price.DriverOfferPrice
import com.dev.taxi_inqar.data.model.response.driverordererror.DriverGetOrderError
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class OfferPriceByDriverResponseConsumer(private val request: OfferPriceByDriverRequest) : Consumer<Response<DriverOfferPrice>> {
    override fun accept(t: Response<DriverOfferPrice>) {
        if(t.isSuccessful){
            request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            // The offer body is posted after the success event and may be null.
            request.viewModel.postOfferPriceEvent.postValue(t.body())
        }else{

            val gson = Gson()
            // Gson reads the error body into DriverGetOrderError. string() consumes the body, so
            // it can be read only once.
            val e = gson.fromJson(t.errorBody()?.string(),DriverGetOrderError::class.java)
            // Only the two exact texts below are matched; any other server error posts a failed
            // response event.
            when(e.error){
                "Недостаточно средств на балансе" -> request.viewModel.driverNoBalanceForOrderError.postValue(e.error)
                "Смена закончена" -> request.viewModel.driverShiftFinishedError.postValue(e.error)
                else -> request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = false))
            }

        }
    }

}
