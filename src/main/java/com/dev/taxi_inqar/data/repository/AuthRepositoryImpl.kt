/*
 * Implements AuthRepository by forwarding every call unchanged to the ApiService given to the
 * constructor and returning its Single as is. No method adds scheduling, mapping, caching or error
 * handling, so threading and the handling of failed responses stay with whoever subscribes. The
 * only shared state is the apiService reference, which is read-only after construction.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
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

/**
 * apiService is supplied from outside, so tests can pass a fake ApiService to check what each
 * method forwards.
 */
class AuthRepositoryImpl(private val apiService: ApiService) :
    AuthRepository {

    /**
     * This forwards to apiService.authorizationUser, a differently named method, so searching for
     * callers of one name will not find the other.
     */
    override fun authorizateUser(
        phone: Long,
        password: String
    ): Single<Response<AuthResponse>> =
        apiService.authorizationUser(phone, password)

    /**
     *  upload new user avatar photo
     */
    override fun updateUserAvatar(file: MultipartBody.Part): Single<Response<UserData>> =
        apiService.updateUserAvatar(file)

    /**
     * Nothing is cached, so every call reaches apiService anew.
     */
    override fun getCurrentVersion(): Single<Response<Version>> = apiService.getCurrentVersion()

    override fun sendDeviceInfo(app_version: Int, android_version: String): Single<Response<Any>> =
        apiService.sendDeviceInfo(app_version, android_version)

    override fun getError500(id: Int): Single<Response<Any>> =
        apiService.getError500(id)

    override fun regSendCode(phone: String): Single<Response<RegSmsResponse>> =
        apiService.regSendCode(phone)

    /**
     * All four values pass positionally, and name, phone and code are all Strings, so swapping two
     * of them here would still compile but send the wrong data.
     */
    override fun regCheckCode(
        name: String,
        phone: String,
        code: String,
        city_id: Int
    ): Single<Response<SmsConfirmResponse>> =
        apiService.regCheckCode(name, phone, code, city_id)

    override fun sendRestoreSmsCode(phone: String): Single<Response<RegSmsResponse>> =
        apiService.sendRestoreSmsCode(phone)


    /**
     * user_id and mode_driver are both Int and passed positionally, so their order must match the
     * parameters of apiService.switchUserType.
     */
    override fun switchUserType(
        user_id: Int,
        mode_driver: Int
    ): Single<Response<AuthResponse>> =
        apiService.switchUserType(user_id, mode_driver)

    override fun saveToken(
        user_id: Int,
        token: String
    ): Single<Response<SaveTokenResponse>> =
        apiService.saveToken(user_id, token)

    override fun updateFile(
        id: Int,
        file: MultipartBody.Part
    ): Single<Response<UploadFileResponse>> =
        apiService.updateFile(id, file)

    /**
     * driverId and documentId are both Int, so the compiler cannot catch a swap, and the order
     * must match apiService.uploadFile.
     */
    override fun uploadFile(
        driverId: Int,
        documentId: Int,
        file: MultipartBody.Part
    ): Single<Response<UploadFileResponse>> =
        apiService.uploadFile(driverId, documentId, file)

    override fun saveUserToken(saveTokenRequest: SaveTokenRequest): Single<Response<Any>> =
        apiService.saveUserToken(saveTokenRequest)

    /**
     * This forwards to apiService.registrationUser with all six arguments in the same order. Five
     * of them are Strings, so reordering either side would silently mix fields such as phone and
     * email.
     */
    override fun registerUser(
        fio: String,
        city_id: Int,
        phone: String,
        email: String,
        password: String,
        sex: String
    ): Single<Response<AuthResponse>> =
        apiService.registrationUser(fio, city_id, phone, email, password, sex)

    override fun signIn(signRequest: SignRequest): Single<Response<SignInResponse>> =
        apiService.signIn(signRequest)

    /**
     * Request objects such as ForgotPassRequest, SignRequest and SaveTokenRequest pass through
     * untouched, so any validation must happen before the call.
     */
    override fun forgotPass(forgotPassRequest: ForgotPassRequest): Single<Response<ForgotPassResponse>> =
        apiService.forgotPass(forgotPassRequest)

    //  get list of countries
    override fun getCountries(): Single<Response<List<CountryResponse>>> =
        apiService.getCountries()

    //  get regions of countries
    override fun getRegions(sort: String, countryId: Int): Single<Response<List<CountryRegion>>> =
        apiService.getRegions(sort, countryId)

    //  get list of cities
    override fun getCities(regionId: Int, sort: String): Single<Response<List<Cities>>> =
        apiService.getCities(regionId, sort)

    /**
     * s is handed on as given, and an empty or blank value is not filtered here.
     */
    override fun searchCity(regionId: Int, s: String): Single<Response<List<Cities>>> =
        apiService.searchCity(regionId, s)

    /**
     * page is not checked, so zero or negative values reach apiService unchanged.
     */
    override fun getCarModelAttachDoc(
        make: String,
        sort: String,
        page: Int
    ): Single<Response<List<CarModels>>> =
        apiService.getCarModelAttachDoc(make, sort, page)

    //  get car brand list
    override fun getCarBrandList(sort: String): Single<Response<List<CarBrands>>> =
        apiService.getCarBrandList(sort)

    override fun sendRestoreCode(email: String): Single<Response<Any>> =
        apiService.sendRestoreCode(email)

    /**
     * password and email are both Strings passed positionally to apiService.changePassword.
     */
    override fun changePassword(
        code: Int,
        password: String,
        email: String
    ): Single<Response<Boolean>> =
        apiService.changePassword(code, password, email)

    /**
     * age travels as a String and criminal_record as an Int, and no conversion or range check
     * happens here.
     */
    override fun updateDriverInfo(
        driverId: Int,
        criminal_record: Int,
        age: String
    ): Single<Response<UpdateDriverResponse>> =
        apiService.updateDriverInfo(driverId, criminal_record, age)

    /**
     * car_id, model and baby_chair are all Int, and color and number are both Strings, so argument
     * order is the only guard against mixing them up.
     */
    override fun updateDriverCar(
        car_id: Int,
        color: String,
        model: Int,
        number: String,
        baby_chair: Int
    ): Single<Response<UpdateCar>> =
        apiService.updateDriverCar(car_id, color, model, number, baby_chair)

}
