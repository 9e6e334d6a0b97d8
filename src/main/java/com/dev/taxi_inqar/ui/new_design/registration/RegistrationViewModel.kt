/*
 * Runs the registration flow's network calls: loading a paged city list, asking for an SMS code
 * for a phone, then sending the phone, code, name and city. Each public method sets the loading
 * flag in responseEvent, subscribes to a repository Rx call with the given scheduler applied, and
 * clears the flag when a result arrives. It then posts either the response body or an error text
 * to that call's own pair of LiveData fields. Server error bodies are turned into messages with
 * the shared Gson instance, and stream errors become the no-connection string.
 */
package com.dev.taxi_inqar.ui.new_design.registration

import androidx.lifecycle.MutableLiveData

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.request_body.RegistrationDataRequest
import com.dev.taxi_inqar.data.model.request_body.SendCodeRequest
import com.dev.taxi_inqar.data.model.response.v3.cities.Cities
import com.dev.taxi_inqar.data.model.response.v3.registration_send_code.RegistrationCodeResponse
import com.dev.taxi_inqar.data.model.response.v3.registration_send_data.RegSendDataResponse
import com.dev.taxi_inqar.data.repository.RegisterRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson

class RegistrationViewModel(
    private val authRepository: RegisterRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * All three requests share this loading flag, so the first request to finish sets it back to
     * false.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    val citiesValue = MutableLiveData<CityResponse>()
    val citiesError = MutableLiveData<String>()

    val regSendCodeValue = MutableLiveData<RegistrationCodeResponse>()
    val regSendCodeError = MutableLiveData<String>()

    val regSendDataValue = MutableLiveData<RegSendDataResponse>()
    val regSendDataError = MutableLiveData<String>()

    /**
     * Used only to parse error bodies in registrationSendCode and registrationSendData.
     */
    val gson = Gson()

    fun getCities(expand: String, name: String, page: Int) {
        launch {
            // Set with value so the loading state is visible before the subscription starts. The
            // callbacks use postValue because they may run on another thread, depending on the
            // scheduler.
            responseEvent.value = ResponseEvent(true)
            authRepository.getCities(expand, name, page).with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent(false))
                    if (response.isSuccessful) {
                        val parsedResponse: Cities? = response.body()
                        // Total page count comes from the pagination header
                        val maxPage = response.headers().get("X-Pagination-Page-Count")!!.toInt()
                        citiesValue.postValue(CityResponse(parsedResponse, maxPage))
                    } else {
                        // Only status 500 gets the internal-error text; any other failure code,
                        // such as 404, is shown as no connection.
                        if (response.code() != 500)
                            citiesError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                        else
                            citiesError.postValue(TaxiInqarApplication.resourses.getString(R.string.internal_error_try_later))
                    }
                },
                {
                    // The error callback handles exceptions from the stream, such as a failed
                    // connection, by clearing loading and reporting no connection.
                    responseEvent.postValue(ResponseEvent(false))
                    citiesError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                }
            )
        }
    }

    fun registrationSendCode(phone: String) {
        launch {
            responseEvent.value = ResponseEvent(true)
            authRepository.registrationSendCode(SendCodeRequest(phone)).with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent(false))
                    // On failure, the error body and status code are turned into a message by
                    // Utils.getResponseError.
                    if (response.isSuccessful)
                        regSendCodeValue.postValue(response.body())
                    else
                        regSendCodeError.postValue(Utils.getResponseError(response.errorBody(), response.code(), gson))
                },
                {
                    responseEvent.postValue(ResponseEvent(false))
                    regSendCodeError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                }
            )
        }
    }

    /**
     * Sends the phone, the SMS code, the name and the chosen city id in one request.
     */
    fun registrationSendData(phone: String, smsCode: String, name: String, cityId: Int) {
        launch {
            responseEvent.value = ResponseEvent(true)
            authRepository.registrationSendData(RegistrationDataRequest(phone, smsCode, name, cityId))
                .with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent(false))
                    if (response.isSuccessful)
                        regSendDataValue.postValue(response.body())
                    else {
                        regSendDataError.postValue(Utils.getResponseError(response.errorBody(), response.code(), gson))
                    }
                },
                {
                    responseEvent.postValue(ResponseEvent(false))
                    regSendDataError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                }
            )
        }
    }

    /**
     * isLoading is true while a request is in flight.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false
    )

    /**
     * cities may be null when the response has no body; maxPageCount holds the header's page
     * total.
     */
    data class CityResponse(
        val cities: Cities?,
        val maxPageCount: Int = 0
    )
}
