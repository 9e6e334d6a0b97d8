/*
 * Loads the user's past and current taxi orders through HistoryRepository and publishes each
 * result on LiveData for a screen to observe. Both loaders follow the same path. They set a
 * loading event, subscribe to the repository call, and clear loading in either callback. They then
 * post to one of three fields for that kind of order: the body for a non-empty list, a true flag
 * for an empty list, or an error message.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory

import androidx.lifecycle.MutableLiveData

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.UserHistoryTaxiOrders
import com.dev.taxi_inqar.data.model.response.v3.user_current_orders.UserCurrentOrders
import com.dev.taxi_inqar.data.repository.HistoryRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson

class UserHistoryViewModel(private val authRepository: HistoryRepository,
                           private val scheduler: SchedulerProvider) : AbstractViewModel() {

    /**
     * Set to loading before each request and back to not-loading in both the success and failure
     * callbacks.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()

    val userHistoryTaxiValue = MutableLiveData<UserHistoryTaxiOrders>()
    val userHistoryTaxiError = MutableLiveData<String>()
    val userHistoryTaxiNull = MutableLiveData<Boolean>()
    val userCurrentTaxiValue = MutableLiveData<UserCurrentOrders>()
    val userCurrentTaxiError = MutableLiveData<String>()
    val userCurrentTaxiNull = MutableLiveData<Boolean>()
    /**
     * Shared with Utils.getResponseError to read error bodies.
     */
    val gson = Gson()


    /**
     * Neither loader sets isNull, so it stays false; empty results go to the *Null fields instead.
     */
    data class ResponseEvent(val isLoading: Boolean = false, val isNull: Boolean = false)




     fun getHistoryTaxiOrders() {
        launch {
            // Uses value, not postValue, so the loading state applies at once; LiveData then
            // requires the call to come from the main thread.
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.getHistoryTaxiOrders()
                    .with(scheduler)
                    .subscribe({
                        responseEvent.postValue(ResponseEvent(isLoading = false))
                        if(it.isSuccessful)
                            // An empty data list posts true to userHistoryTaxiNull, while one or
                            // more orders post the whole body.
                            if(it.body()?.data!!.isNotEmpty())
                                userHistoryTaxiValue.postValue(it.body())
                            else
                                userHistoryTaxiNull.postValue(true)
                        else{
                            // A non-2xx reply builds its message from the error body and HTTP
                            // code.
                            userHistoryTaxiError.postValue(Utils.getResponseError(it.errorBody(),it.code(), gson))
                        }
                    },{
                        responseEvent.postValue(ResponseEvent(isLoading = false))
                        // Every thrown failure is reported as the localized no-connection text,
                        // whatever its cause.
                        userHistoryTaxiError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    })
        }
    }

    /**
     * Same flow as getHistoryTaxiOrders, but it posts to the userCurrentTaxi fields.
     */
    fun getCurrentTaxiOrders() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.getCurrentTaxiOrders()
                    .with(scheduler)
                    .subscribe({
                        responseEvent.postValue(ResponseEvent(isLoading = false))
                        if(it.isSuccessful)
                            if(it.body()?.data!!.isNotEmpty())
                                userCurrentTaxiValue.postValue(it.body())
                            else
                                userCurrentTaxiNull.postValue(true)
                        else{
                            userCurrentTaxiError.postValue(Utils.getResponseError(it.errorBody(),it.code(), gson))
                        }
                    },{
                        responseEvent.postValue(ResponseEvent(isLoading = false))
                        userCurrentTaxiError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    })
        }
    }

}
