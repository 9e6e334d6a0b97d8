/*
 * Connects the auth screens to AuthRepository. Each public method starts one repository request,
 * chains it through the with(scheduler) extension and turns the outcome into LiveData that the
 * screen observes. responseEvent is the shared status that every method except getCurrentVersion
 * writes. Most methods assign a loading event with value before subscribing, which LiveData allows
 * only on the main thread, and later post a success, error or idle event. Per-request results go
 * to paired value and error fields. Failed responses become text either through
 * Utils.getResponseError with the shared Gson or through fixed messages chosen by status code.
 */
package com.dev.taxi_inqar.ui.auth

import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.request_body.ForgotPassRequest
import com.dev.taxi_inqar.data.model.request_body.SaveTokenRequest
import com.dev.taxi_inqar.data.model.request_body.SignRequest
import com.dev.taxi_inqar.data.model.response.auth.AuthResponse
import com.dev.taxi_inqar.data.model.response.auth.savetoken.SaveTokenResponse
import com.dev.taxi_inqar.data.model.response.regsmsconfirm.RegDataConfirm
import com.dev.taxi_inqar.data.model.response.v3.forgot_pass.ForgotPassResponse
import com.dev.taxi_inqar.data.model.response.v3.signin.SignInResponse
import com.dev.taxi_inqar.data.model.response.version.Version
import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson
import okhttp3.MultipartBody

/**
 * Needs both the repository and the SchedulerProvider, because every request chain below passes
 * the same scheduler to the with extension before subscribing.
 */
class AuthViewModel(
    internal val authRepository: AuthRepository,
    internal val scheduler: SchedulerProvider
) : AbstractViewModel() {
    /**
     * Status shared by all requests: ResponseEvent() with defaults means idle, isLoading marks an
     * active request, isSuccess a finished one, and a non-null error carries text for the screen.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()

    /**
     * Filled only by authorizationUser when the status is successful and the body's error is null.
     */
    val authUserEvent = MutableLiveData<AuthResponse?>()
    val authUserEventError = MutableLiveData<Any?>()
    /**
     * This field and the next two hold the raw error body text for 404, 422 and 403 respectively,
     * or null when the response has no error body.
     */
    val authUserEventErrorNotFound = MutableLiveData<Any?>()
    val authUserEventErrorNotAuthData = MutableLiveData<Any?>()
    val authUserEventErrorForbidden = MutableLiveData<Any?>()
    val saveTokenEvent = MutableLiveData<SaveTokenResponse?>()
    /**
     * Receives the avatarUrl of the updated user, which is null if the body is null.
     */
    val uploadAvatarPost=MutableLiveData<Any?>()
    /**
     * Gets the literal "success" only when sendRestoreCode receives a successful response with a
     * null body.
     */
    val sendRestoreCodePost=MutableLiveData<Any?>()
    val changePasswordPost=MutableLiveData<Boolean?>()
    /**
     * Holds "driver" when mode_driver was 1 and "passenger" for any other value.
     */
    val switchUserTypePost=MutableLiveData<Any?>()
    val switchUserTypeError=MutableLiveData<Any?>()
    val currentVersionValue=MutableLiveData<Version?>()
    val currentVersionError=MutableLiveData<Any?>()
    /**
     * Written by both regSendCode and sendRestoreSmsCode, so observers of this field and
     * regSendCodeError receive the results of both flows.
     */
    val regSendCodeValue=MutableLiveData<String?>()
    val regSendCodeError=MutableLiveData<String?>()
    val regCheckCodeValue=MutableLiveData<RegDataConfirm?>()
    val regCheckCodeError=MutableLiveData<String?>()

    /**
     * Filled only by signIn: the body on success, otherwise text from Utils.getResponseError or
     * the no-connection string.
     */
    val signInValue = MutableLiveData<SignInResponse?>()
    val signInError = MutableLiveData<String?>()

    /**
     * Filled only by forgotPass, following the same rules as the signIn pair above.
     */
    val forgotPassValue = MutableLiveData<ForgotPassResponse?>()
    val forgotPassError = MutableLiveData<String?>()

    /**
     * Filled only by saveUserToken, which sends just the token, unlike saveToken, which also sends
     * a user id.
     */
    val saveUserTokenValue = MutableLiveData<Any?>()
    val saveUserTokenError = MutableLiveData<String?>()

    /**
     * One instance is reused by every Utils.getResponseError call below to parse error bodies.
     */
    val gson = Gson()

    /**
     * Wraps phone and password in a SignRequest. The response callback resets responseEvent to
     * idle before it posts either the body or the parsed error text.
     */
    fun signIn(phone: String, password: String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.signIn(SignRequest(phone, password)).with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent())
                    // On a failed status, body() is not used; the error text is built from
                    // errorBody() and the status code.
                    if (response.isSuccessful) {
                        signInValue.postValue(response.body())
                    } else {
                        signInError.postValue(Utils.getResponseError(response.errorBody(), response.code(),gson))
                    }
                }, {
                    // The field always gets the fixed no-connection text, while responseEvent gets
                    // the throwable's message when it has one; the error event is then followed by
                    // an idle one.
                    signInError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                    responseEvent.postValue(ResponseEvent())
                })
        }
    }

    /**
     * Follows the signIn pattern with a ForgotPassRequest holding only the phone.
     */
    fun forgotPass(phone: String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.forgotPass(ForgotPassRequest(phone)).with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent())
                    if (response.isSuccessful) {
                        forgotPassValue.postValue(response.body())
                    } else {
                        forgotPassError.postValue(Utils.getResponseError(response.errorBody(), response.code(),gson))
                    }
                }, {
                    // Unlike signIn, the idle reset is posted before the error, so the last event
                    // posted here carries the error.
                    responseEvent.postValue(ResponseEvent())
                    forgotPassError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Same flow as forgotPass, but for a SaveTokenRequest; results land in the saveUserToken pair.
     */
    fun saveUserToken(token: String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.saveUserToken(SaveTokenRequest(token)).with(scheduler).subscribe(
                { response ->
                    responseEvent.postValue(ResponseEvent())
                    if (response.isSuccessful) {
                        saveUserTokenValue.postValue(response.body())
                    } else {
                        saveUserTokenError.postValue(Utils.getResponseError(response.errorBody(), response.code(),gson))
                    }
                }, {
                    responseEvent.postValue(ResponseEvent())
                    saveUserTokenError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }


    /**
     * On success, posts an isSuccess event and the first message text; failures use the
     * status-specific handling below.
     */
    fun sendRestoreSmsCode(phone:String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.sendRestoreSmsCode(phone).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        // Safe calls mean a null body, null data or null text all post null to
                        // regSendCodeValue.
                        val message=response.body()?.data?.get(0)?.text
                        regSendCodeValue.postValue(message)
                    } else {
                        // Only 422 and 400 produce a message on regSendCodeError. Other non-2xx
                        // codes report their error through responseEvent.
                        if(response.code()==422)regSendCodeError.postValue("Пользователь не найден")
                        if(response.code()==400)regSendCodeError.postValue("Подождите 2 минуты и попробуйте еще раз")
                        responseEvent.postValue(if (response.code()==422 || response.code()==400) ResponseEvent() else ResponseEvent(error = Utils.getResponseError(response.errorBody(), response.code(),gson)))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Checks the SMS code together with name, phone and city id; on success, posts the first
     * element of data as the RegDataConfirm.
     */
    fun regCheckCode(name: String, phone: String, code: String, city_id: Int){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.regCheckCode(name, phone, code, city_id).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        val data=response.body()?.data?.get(0)
                        regCheckCodeValue.postValue(data)
                    } else {
                        // 422 is shown as a wrong SMS code and 400 as an already registered
                        // number. Other codes report their error through responseEvent.
                        if(response.code()==422)regCheckCodeError.postValue("Смс-код не верный!")
                        if(response.code()==400)regCheckCodeError.postValue("Вы уже зарегистрированы, используйте код из смс как пароль для входа")
                        // For 422 and 400 the specific text already went to regCheckCodeError, so
                        // responseEvent only returns to idle; other codes carry parsed error text.
                        responseEvent.postValue(if (response.code()==422 || response.code()==400) ResponseEvent() else ResponseEvent(error = Utils.getResponseError(response.errorBody(), response.code(),gson)))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }

    }


    /**
     * Same shape as sendRestoreSmsCode, but a 422 here gets a different fixed text on
     * regSendCodeError.
     */
    fun regSendCode(phone:String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.regSendCode(phone).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        val message=response.body()?.data?.get(0)?.text
                        regSendCodeValue.postValue(message)
                    } else {
                        if(response.code()==422)regSendCodeError.postValue("Пользователь с таким номером телефона зарегистрирован.")
                        if(response.code()==400)regSendCodeError.postValue("Подождите 2 минуты и попробуйте еще раз")
                        // As in the restore flow, 422 and 400 leave responseEvent idle, and any
                        // other failed code, for example 500, sends the parsed error text there.
                        responseEvent.postValue(if (response.code()==422 || response.code()==400) ResponseEvent() else ResponseEvent(error = Utils.getResponseError(response.errorBody(), response.code(),gson)))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Reports only through responseEvent; a failed status posts the literal "error" without
     * reading the error body.
     */
    fun sendDeviceInfo(app_version:Int,android_version:String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.sendDeviceInfo(app_version, android_version).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                    } else {
                        responseEvent.postValue(ResponseEvent(error = "error"))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }


    /**
     * Sets no loading state and leaves responseEvent untouched; a failed status and a thrown error
     * both post the literal "error" to currentVersionError.
     */
    fun getCurrentVersion(){
        launch {
            authRepository.getCurrentVersion().with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        currentVersionValue.postValue(response.body())
                    } else {
                        currentVersionError.postValue("error")
                    }
                }, { throwable ->
                    currentVersionError.postValue("error")
                })
        }
    }


    /**
     * Requires a positive phone and a non-empty password; otherwise it posts a fixed prompt as an
     * error event and starts no request.
     */
    fun authorizationUser(phone: Long, password: String) {
        if(phone>0 && password.isNotEmpty()){
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)
                authRepository.authorizateUser(phone, password).with(scheduler).subscribe(
                    { response ->
                        if (response.isSuccessful && response.body()?.error==null) {
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                            authUserEvent.postValue(response.body())
                        } else {
                            if (response.code() == 404) {
                                // The error body is read as a string once per response, since the
                                // status checks are mutually exclusive.
                                authUserEventErrorNotFound.postValue(response.errorBody()?.string())
                            }
                            if (response.code() == 422) {
                                authUserEventErrorNotAuthData.postValue(response.errorBody()?.string())
                            }

                            if (response.code() == 403) {
                                authUserEventErrorForbidden.postValue(response.errorBody()?.string())
                            }
                            // A 500 is reported on both authUserEventError and responseEvent. 404,
                            // 422 and 403 go to their own LiveData, and every status other than
                            // 500 resets responseEvent to idle.
                            if(response.code()==500) {
                                authUserEventError.postValue("error")
                                responseEvent.postValue(ResponseEvent(error = "error"))
                            }
                            if(response.code()!=500) responseEvent.postValue(ResponseEvent())
                        }
                    }, { throwable ->
                        authUserEventError.postValue("error")
                        // A thrown error posts "error" to authUserEventError and the throwable's
                        // message, or the no-connection text, to responseEvent.
                        responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                    })
            }
        }else responseEvent.postValue(ResponseEvent(error = "Заполните поля"))

    }

    /**
     * Sends the user id and token; a failed status posts a fixed error message instead of parsing
     * the body.
     */
    fun saveToken(user_id: Int, token: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.saveToken(user_id, token).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        saveTokenEvent.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(error = "Сохранение токена не произошло"))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * On success, the mode text is posted before the isSuccess event; a failed status posts
     * "error" to switchUserTypeError and returns responseEvent to idle.
     */
    fun switchUserType(user_id: Int, mode_driver: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.switchUserType(user_id, mode_driver).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        if(mode_driver==1)switchUserTypePost.postValue("driver")
                        else switchUserTypePost.postValue("passenger")
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                    } else {
                        switchUserTypeError.postValue("error")
                        responseEvent.postValue(ResponseEvent())
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Uploads the prepared multipart file; success posts the user's avatarUrl, and a failed status
     * posts a fixed upload-error message.
     */
    fun updateUserAvatar(file: MultipartBody.Part) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.updateUserAvatar(file).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        val user=response.body()
                        uploadAvatarPost.postValue(user?.avatarUrl)
                    } else {
                        responseEvent.postValue(ResponseEvent(error = "Ошибка загрузки файла!"))
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }


    /**
     * A successful status counts as sent only when the body is null. For example, a 200 with any
     * parsed body posts the not-found message as an error event instead.
     */
    fun sendRestoreCode(email:String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            authRepository.sendRestoreCode(email).with(scheduler).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        if(response.body()==null){
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                            sendRestoreCodePost.postValue("success")
                        }else{
                            responseEvent.postValue(ResponseEvent(error = "Почта не найдена!"))
                        }

                    } else {
                        // The same fixed text is used for any failed status, whatever the code.
                        responseEvent.postValue(ResponseEvent(error = "Ошибка отправки кода подтверждения!"))
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Forwards code, password and email unchanged; only emptiness of the password is checked here.
     */
    fun changePassword(code:Int,password:String,email:String) {
        if(password.isNotEmpty()) {
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)
                authRepository.changePassword(code, password, email).with(scheduler).subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                            // Posts the Boolean body, which is null if the response had no body.
                            changePasswordPost.postValue(response.body())
                        } else {
                            responseEvent.postValue(ResponseEvent(error = "Ошибка отправки кода подтверждения!"))
                        }
                    }, { throwable ->
                        throwable.printStackTrace()
                        responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                    })
            }
        }
        else{
            // An empty password posts the same text used for a failed request and starts no
            // request.
            responseEvent.postValue(ResponseEvent(error = "Ошибка отправки кода подтверждения!"))
        }
    }

    /**
     * All-default fields mean idle. A success event leaves error null, and an error event leaves
     * both flags false.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null
    )

}
