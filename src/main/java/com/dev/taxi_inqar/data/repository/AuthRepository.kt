/*
 * Declares the contract for account, registration, location lookup, car catalogue and
 * driver-profile calls. Each call returns an RxJava Single that carries a Retrofit Response.
 * Callers get the HTTP status and body together, so they must check isSuccessful() and a possibly
 * null body() themselves. Nothing here holds state, and implementations decide where each call
 * goes.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.request_body.ForgotPassRequest
import com.dev.taxi_inqar.data.model.request_body.SaveTokenRequest
import com.dev.taxi_inqar.data.model.request_body.SignRequest
import com.dev.taxi_inqar.data.model.response.auth.AuthResponse
import com.dev.taxi_inqar.data.model.response.auth.savetoken.SaveTokenResponse
import com.dev.taxi_inqar.data.model.response.carbrands.CarBrands
import com.dev.taxi_inqar.data.model.response.carbrands.CarModels
import com.dev.taxi_inqar.data.model.response.location.city.Cities
import com.dev.taxi_inqar.data.model.response.location.country.CountryResponse
import com.dev.taxi_inqar.data.model.response.location.region.CountryRegion
import com.dev.taxi_inqar.data.model.response.regsms.RegSmsResponse
import com.dev.taxi_inqar.data.model.response.regsmsconfirm.SmsConfirmResponse
import com.dev.taxi_inqar.data.model.response.updatedriver.UpdateDriverResponse
import com.dev.taxi_inqar.data.model.response.updatedriver.updatecar.UpdateCar
import com.dev.taxi_inqar.data.model.response.uploadfile.UploadFileResponse
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.data.model.response.v3.forgot_pass.ForgotPassResponse
import com.dev.taxi_inqar.data.model.response.v3.signin.SignInResponse
import com.dev.taxi_inqar.data.model.response.version.Version

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response

interface AuthRepository {
    /**
     * phone is a Long here but a String in regSendCode, regCheckCode and sendRestoreSmsCode, so a
     * caller moving between these flows must format the number consistently.
     */
    fun authorizateUser(phone: Long, password: String): Single<Response<AuthResponse>>

    //  upload new user avatar photo
    fun updateUserAvatar(file: MultipartBody.Part): Single<Response<UserData>>

    fun getCurrentVersion(): Single<Response<Version>>

    /**
     * The body type is Any, so callers can use the Response status but get no typed body. The same
     * holds for getError500, saveUserToken and sendRestoreCode.
     */
    fun sendDeviceInfo(app_version: Int, android_version: String): Single<Response<Any>>

    fun getError500(id: Int): Single<Response<Any>>

    fun regSendCode(phone: String): Single<Response<RegSmsResponse>>

    /**
     * code is a String here, while changePassword takes its code as an Int.
     */
    fun regCheckCode(
        name: String,
        phone: String,
        code: String,
        city_id: Int
    ): Single<Response<SmsConfirmResponse>>

    fun sendRestoreSmsCode(phone: String): Single<Response<RegSmsResponse>>

    fun switchUserType(user_id: Int, mode_driver: Int): Single<Response<AuthResponse>>

    /**
     * There are two token paths. This one takes user_id and token as separate values and returns
     * SaveTokenResponse, while saveUserToken sends a SaveTokenRequest and gets an untyped body.
     */
    fun saveToken(user_id: Int, token: String): Single<Response<SaveTokenResponse>>

    /**
     * updateFile addresses an upload by a single id, whereas uploadFile needs both driverId and
     * documentId.
     */
    fun updateFile(id: Int, file: MultipartBody.Part): Single<Response<UploadFileResponse>>

    fun uploadFile(
        driverId: Int,
        documentId: Int,
        file: MultipartBody.Part
    ): Single<Response<UploadFileResponse>>

    fun saveUserToken(saveTokenRequest: SaveTokenRequest): Single<Response<Any>>

    fun registerUser(
        fio: String,
        city_id: Int,
        phone: String,
        email: String,
        password: String,
        sex: String
    ): Single<Response<AuthResponse>>

    fun signIn(signRequest: SignRequest): Single<Response<SignInResponse>>

    fun forgotPass(forgotPassRequest: ForgotPassRequest): Single<Response<ForgotPassResponse>>

    //  get list of countries
    fun getCountries(): Single<Response<List<CountryResponse>>>

    //  get regions of countries
    fun getRegions(sort: String, countryId: Int): Single<Response<List<CountryRegion>>>

    //  get list of cities
    fun getCities(regionId: Int, sort: String): Single<Response<List<Cities>>>

    /**
     * This takes regionId first, like getCities, but getRegions takes sort before countryId, so
     * argument order differs between these lookups.
     */
    fun searchCity(regionId: Int, s: String): Single<Response<List<Cities>>>

    fun getCarModelAttachDoc(
        make: String,
        sort: String,
        page: Int
    ): Single<Response<List<CarModels>>>

    //  get car brand list
    fun getCarBrandList(sort: String): Single<Response<List<CarBrands>>>

    /**
     * This restore path is keyed by email, and changePassword also takes an email together with an
     * Int code. The phone-keyed path is sendRestoreSmsCode.
     */
    fun sendRestoreCode(email: String): Single<Response<Any>>

    fun changePassword(
        code: Int,
        password: String,
        email: String
    ): Single<Response<Boolean>>

    fun updateDriverInfo(
        driverId: Int,
        criminal_record: Int,
        age: String
    ): Single<Response<UpdateDriverResponse>>

    fun updateDriverCar(
        car_id: Int,
        color: String,
        model: Int,
        number: String,
        baby_chair: Int
    ): Single<Response<UpdateCar>>
}
