/*
 * Declares the user calls: reading the profile, reading user data by id with an expand string, and
 * changing the city or the name, email and phone.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.response.auth.AuthResponse
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.data.model.response.v3.user.UserProfile

import io.reactivex.Single

import retrofit2.Response

interface UserRepository {
    /**
     * changeUserCity and changeUserData both return AuthResponse rather than a profile type.
     */
    fun changeUserCity(cityId: Int): Single<Response<AuthResponse>>
    fun changeUserData(
        fio: String,
        email: String,
        phone: String,
    ): Single<Response<AuthResponse>>
    fun getUserInfo(): Single<Response<UserProfile>>
    fun getUserData(id: Int, expand: String): Single<Response<UserData>>
}
