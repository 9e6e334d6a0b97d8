/*
 * Declares the registration calls: sending a code request, sending the registration data, and
 * looking up cities by name and page. Each returns the raw Response inside a Single.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.request_body.RegistrationDataRequest
import com.dev.taxi_inqar.data.model.request_body.SendCodeRequest
import com.dev.taxi_inqar.data.model.response.v3.cities.Cities
import com.dev.taxi_inqar.data.model.response.v3.registration_send_code.RegistrationCodeResponse
import com.dev.taxi_inqar.data.model.response.v3.registration_send_data.RegSendDataResponse

import io.reactivex.Single

import retrofit2.Response

interface RegisterRepository {
    /**
     * Nothing here enforces sending the code before the data; each request is forwarded on its
     * own.
     */
    fun registrationSendCode(sendCodeRequest: SendCodeRequest): Single<Response<RegistrationCodeResponse>>
    fun registrationSendData(registrationDataRequest: RegistrationDataRequest): Single<Response<RegSendDataResponse>>
    fun getCities(expand: String, name: String, page: Int): Single<Response<Cities>>
}
