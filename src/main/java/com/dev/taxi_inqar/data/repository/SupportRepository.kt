/*
 * Declares two ways to contact support: sending a prepared SupportRequest body, or sending a user
 * id, text and type as separate values.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.request_body.SupportRequest
import com.dev.taxi_inqar.data.model.response.support.SupportResponse

import io.reactivex.Single

import retrofit2.Response

interface SupportRepository {

    fun sendSupportMessage(
        registrationDataRequest: SupportRequest
    ): Single<Response<Any>>

    /**
     * text defaults to an empty string, so callers may pass only userId and type.
     */
    fun sendSupport(
        userId: Int,
        text: String = "",
        type: Int
    ): Single<Response<SupportResponse>>

}
