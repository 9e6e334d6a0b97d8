/*
 * Implements UserRepository by forwarding profile reads, city changes and personal data updates to
 * ApiService, returning each Single as ApiService gives it.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.auth.AuthResponse
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.data.model.response.v3.user.UserProfile

import io.reactivex.Single

import retrofit2.Response

class UserImpl(
    private val apiService: ApiService
): UserRepository {

    override fun getUserInfo(): Single<Response<UserProfile>> {
        return apiService.getUserInfo()
    }

    override fun changeUserCity(cityId: Int): Single<Response<AuthResponse>> {
        return apiService.changeUserCity(cityId)
    }

    /**
     * All three values are required Strings, sent together in this order; none is checked or
     * trimmed here.
     */
    override fun changeUserData(
        fio: String,
        email: String,
        phone: String,
    ): Single<Response<AuthResponse>> {
        return apiService.changeUserData(
            fio, email, phone
        )
    }

    /**
     * getUserData needs an explicit user id and expand string, while getUserInfo takes neither.
     */
    override fun getUserData(
        id: Int,
        expand: String
    ): Single<Response<UserData>> {
        return apiService.getUserData(id, expand)
    }
}
