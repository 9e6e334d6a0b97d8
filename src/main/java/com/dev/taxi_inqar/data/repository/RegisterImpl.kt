/*
 * Implements RegisterRepository by passing city lookup and the two registration requests straight
 * to ApiService and returning its Single untouched. The caller builds the request bodies, and they
 * are not altered here.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.request_body.RegistrationDataRequest
import com.dev.taxi_inqar.data.model.request_body.SendCodeRequest
import com.dev.taxi_inqar.data.model.response.v3.cities.Cities
import com.dev.taxi_inqar.data.model.response.v3.registration_send_code.RegistrationCodeResponse
import com.dev.taxi_inqar.data.model.response.v3.registration_send_data.RegSendDataResponse

import io.reactivex.Single

import retrofit2.Response

class RegisterImpl(
    private val apiService: ApiService,
): RegisterRepository {

    /**
     * name and page go through unchanged, so paging means calling again with the next page number;
     * this method neither checks page nor detects a last page.
     */
    override fun getCities(
        expand: String,
        name: String,
        page: Int
    ): Single<Response<Cities>> {
        return apiService.getCities(expand, name, page)
    }

    override fun registrationSendCode(sendCodeRequest: SendCodeRequest): Single<Response<RegistrationCodeResponse>> {
        return apiService.registrationSendCode(sendCodeRequest)
    }

    override fun registrationSendData(registrationDataRequest: RegistrationDataRequest): Single<Response<RegSendDataResponse>> {
        return apiService.registrationSendData(registrationDataRequest)
    }
}
