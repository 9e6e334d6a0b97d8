/*
 * Implements SupportRepository on top of ApiService; both methods call overloads of
 * apiService.sendSupportMessage, chosen by argument types.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.request_body.SupportRequest
import com.dev.taxi_inqar.data.model.response.support.SupportResponse

import io.reactivex.Single

import retrofit2.Response

class SupportRepositoryImpl(
    private val apiService: ApiService
) : SupportRepository {

    override fun sendSupportMessage(
        registrationDataRequest: SupportRequest
    ): Single<Response<Any>> {
        return apiService.sendSupportMessage(registrationDataRequest)
    }

    /**
     * The override cannot restate the default for text, so callers who omit it get the empty
     * string declared in SupportRepository.
     */
    override fun sendSupport(
        userId: Int,
        text: String,
        type: Int
    ): Single<Response<SupportResponse>> {
        // Although named sendSupport, this calls the three-argument sendSupportMessage overload
        // and returns SupportResponse rather than Any.
        return apiService.sendSupportMessage(userId, text, type)
    }
}
