/*
 * Backs the profile screens by calling UserRepository and MyDriversRepository and turning each Rx
 * response into LiveData values. Each request method is wrapped in launch, switched with
 * with(scheduler), and then splits its result into success, non-success HTTP response and thrown
 * error. Every method except sendDriverLocation first sets responseEvent to loading and later
 * replaces it with a final state. Because responseEvent is one shared stream, calls that overlap
 * overwrite each other's progress.
 */
package com.dev.taxi_inqar.ui.profile

import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.reviews.Review
import com.dev.taxi_inqar.data.model.response.socket.pass_change_price.SocketPassChange
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.data.model.response.v3.user.UserProfile
import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.data.repository.UserRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson

class UserViewModel(
    private val userRepository: UserRepository,
    private val driverRepository: MyDriversRepository,
    private val scheduler: SchedulerProvider
) :
    AbstractViewModel() {

    /**
     * Shared progress stream for every method except sendDriverLocation, so its value reflects
     * only the most recent call to finish.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    val postChangeCityChange = SingleLiveEvent<String>()
    val postChangeUserData = SingleLiveEvent<String>()
    val postUserData = MutableLiveData<UserData>()
    /**
     * Filled by both getDriverReviews and getPassengerReviews, so it holds whichever review list
     * arrived last.
     */
    val postUserReviews = MutableLiveData<List<Review>>()

    /*SOCKET RESPONSES*/
    val postSocketEvent = MutableLiveData<String>()
    val passengerChangePriceEvent = MutableLiveData<SocketPassChange>()
    val passengerSocketAcceptPriceEvent = MutableLiveData<String>()
    val postNetwork = MutableLiveData<String>()
    /*SOCKET RESPONSES*/

    /*DRIVER LOCATION*/
    val postDriverLocationValue = MutableLiveData<Any>()
    /**
     * Receives the string "true" when the location request gets a non-success response; it is
     * typed Any just like the success stream.
     */
    val postDriverLocationValueError = MutableLiveData<Any>()
    /*DRIVER LOCATION*/

    /*USER INFO SETTINGS*/
    val userInfoValue = MutableLiveData<UserProfile>()
    /**
     * Holds either a message parsed from the error body or the localized no-connection text.
     */
    val userInfoError = MutableLiveData<String>()
    /*USER INFO SETTINGS*/

    val gson = Gson()

    /**
     * With all defaults it means finished with nothing to report, and getUserInfo uses that on
     * both paths. isNull marks a successful call that returned an empty or null list.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null,
        val isNull: Boolean = false
    )

    fun getUserInfo() {
        launch {
            // setValue is used here rather than postValue, so each of these methods must be called
            // on the main thread; the callbacks below use postValue instead.
            responseEvent.value = ResponseEvent(isLoading = true)

            userRepository.getUserInfo()
                .with(scheduler)
                .subscribe(
                    { response ->
                        responseEvent.postValue(ResponseEvent())

                        // A successful response can still have a null body, and that null is
                        // posted as it is.
                        if (response.isSuccessful) {
                            userInfoValue.postValue(response.body())
                        } else {
                            // The parsed message is built from the raw error body, the HTTP code
                            // and this instance's gson.
                            userInfoError.postValue(Utils.getResponseError(response.errorBody(), response.code(), gson))
                        }
                    },
                    {
                        // Any throwable, whatever its cause, clears loading and is shown as the
                        // no-connection text.
                        responseEvent.postValue(ResponseEvent())
                        userInfoError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                    })
        }
    }

    /*-------------------- DRIVER LOCATION --------------------*/
    fun sendDriverLocation(location_id: Int, latitude: Double, longitude: Double) {
        // Emits no loading state, and the error handler posts nothing, so only completed responses
        // reach the two location streams.
        launch {
            driverRepository
                .sendDriverLocation(location_id, latitude, longitude)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // A marker value only; observers learn nothing from the response body.
                        postDriverLocationValue.postValue("true")
                    } else {
                        postDriverLocationValueError.postValue("true")
                    }
                }, {

                })
        }
    }
    /*-------------------- DRIVER LOCATION --------------------*/

    /*-------------------- Change USER CITY --------------------*/

    fun changeUserCity(cityId: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            userRepository.changeUserCity(cityId)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // The success state is posted before the one-shot "success" marker, so
                        // screens can react to either.
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postChangeCityChange.postValue("success")
                    } else {
                        // The HTTP code and error body are ignored in favour of a fixed text
                        // meaning "city change error".
                        responseEvent.postValue(ResponseEvent(error = "Ошибка смены города"))
                    }
                }, {
                    // A throwable with a null message is reported as no connection, so the event
                    // never equals ResponseEvent(), which would look like a quiet finish.
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /*-------------------- Change User Data --------------------*/

    fun changeUserData(fio: String, email: String, phone: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            userRepository.changeUserData(fio, email, phone)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postChangeUserData.postValue("success")
                    } else {
                        // Fixed text meaning "user data change error"; the server's error detail
                        // is dropped.
                        responseEvent.postValue(ResponseEvent(error = "Ошибка смены данных пользователя"))
                    }
                }, {
                    // Falls back to the no-connection text only when the throwable has no message;
                    // otherwise the raw exception message is shown.
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /*-------------------- User Data --------------------*/

    fun getUserData(id: Int, expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            userRepository.getUserData(id, expand)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        // The body is posted without a null check, so a success with an empty body
                        // pushes null to postUserData.
                        postUserData.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(error = "Ошибка получения данных пользователя"))
                    }
                }, {
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /*-------------------- User Reviews --------------------*/

    fun getDriverReviews(expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            driverRepository.getDriverReviews(expand)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // A null body and an empty list are both treated as "nothing". For
                        // example, a response of [] posts ResponseEvent(isNull = true) and leaves
                        // postUserReviews holding any earlier list.
                        if (!response.body().isNullOrEmpty()) {
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                            postUserReviews.postValue(response.body())
                        } else {
                            responseEvent.postValue(ResponseEvent(isNull = true))
                        }
                    } else {
                        // Reuses the user-data error text, so a failure loading reviews reads like
                        // a failure loading the profile.
                        responseEvent.postValue(ResponseEvent(error = "Ошибка получения данных пользователя"))
                    }
                }, {
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Same flow as getDriverReviews but for the passenger endpoint, and it writes to the same
     * postUserReviews and responseEvent.
     */
    fun getPassengerReviews(expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            driverRepository.getPassengerReviews(expand)
                .with(scheduler)
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        if (!response.body().isNullOrEmpty()) {
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                            postUserReviews.postValue(response.body())
                        } else {
                            responseEvent.postValue(ResponseEvent(isNull = true))
                        }
                    } else {
                        responseEvent.postValue(ResponseEvent(error = "Ошибка получения данных пользователя"))
                    }
                }, {
                    // A thrown error here leaves postUserReviews untouched, so the last list stays
                    // visible next to the error state.
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }
}
