/*
 * Connects the intercity ride screens to IntercityRepository. Each public method starts one
 * repository request inside launch and passes it through with(..., scheduler). It then turns the
 * Retrofit-style response into values on LiveData channels. A request that reaches the repository
 * first sets responseEvent to a loading state synchronously, so these methods must be called on
 * the main thread. Later it posts a success, empty, cleared or error state to that same shared
 * field. Data goes to per-operation channels, while failures and empty answers usually go to a
 * paired channel that carries only a marker string such as "error", "success" or "null".
 */
package com.dev.taxi_inqar.ui.intercity

import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.R
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.activeintercity.driver.ActiveRideDriver
import com.dev.taxi_inqar.data.model.response.activeintercity.passenger.ActivePassengerRide
import com.dev.taxi_inqar.data.model.response.intercity.calltodriver.CallToDriver
import com.dev.taxi_inqar.data.model.response.intercity.completeride.PassCompleteRide
import com.dev.taxi_inqar.data.model.response.intercity.current_order.CurrentRide
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistory
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.data.model.response.intercity.ridecompanions.Companion
import com.dev.taxi_inqar.data.model.response.review_of_driver_ride.DriverRideReview
import com.dev.taxi_inqar.data.repository.IntercityRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider

/**
 * Holds one observable channel per outcome of each operation. No method reads these channels back,
 * so values only flow outward to observers. The repository does the network work, and scheduler is
 * handed to with for every request.
 */
class IntercityViewModel(
    private val intercityRepository: IntercityRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {
    /**
     * Shared progress state for every request. Because all methods write here, overlapping
     * requests overwrite each other and observers see only the latest state. postValue calls made
     * before the main thread runs can collapse into the last one, as LiveData does.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()

    val postCreateOrderIntercity = SingleLiveEvent<CreateOrderIntercity>()
    /**
     * Gets the marker "error" both for a non-2xx answer and for a thrown failure of order
     * creation.
     */
    val postCreateOrderIntercityError = SingleLiveEvent<Any>()

    val postGetOrderIntercity = SingleLiveEvent<List<CreateOrderIntercity>>()

    /**
     * A plain MutableLiveData replays its latest list to an observer that attaches later.
     */
    val postGetOrderIntercityForDriver = MutableLiveData<List<CreateOrderIntercity>>()
    /**
     * Receives "error" when the driver order list is null or empty, when the answer is not 2xx, or
     * when the request throws.
     */
    val postGetOrderIntercityForDriverError = MutableLiveData<Any>()

    val postIntercityCompanions = MutableLiveData<List<Companion>>()

    /**
     * Filled only by getCurrentIntercityRide, and only on a 2xx answer.
     */
    val currentRideDriverValue = MutableLiveData<CurrentRide>()

    /**
     * Set from attachUserToRide, and only on a 2xx answer.
     */
    val callToDriverValue = SingleLiveEvent<CallToDriver>()

    val reviewOfDriverRide = SingleLiveEvent<DriverRideReview>()
    val reviewOfDriverRideError = SingleLiveEvent<Any>()

    /**
     * Gets the literal "success" rather than server data once the driver's go request returns 2xx.
     */
    val postIntercityOrderGo = MutableLiveData<String>()
    val postIntercityOrderGoError = MutableLiveData<Any>()

    val postRideCancel = MutableLiveData<Any>()
    val postRideCancelError = MutableLiveData<Any>()
    val postRideComplete = MutableLiveData<Any>()
    val postRideCompleteError = MutableLiveData<Any>()
    /**
     * Receives the completion answer of rideCompletedPassenger. Its error twin gets "error" on a
     * non-2xx answer and on a thrown failure.
     */
    val postRideCompletePass = MutableLiveData<PassCompleteRide>()
    val postRideCompletePassError = MutableLiveData<Any>()

    val postActiveDriverRide = MutableLiveData<ActiveRideDriver>()
    val postActiveDriverNull = MutableLiveData<Any>()
    val postActiveDriverRideError = MutableLiveData<Any>()

    val postActivePassengerRide = MutableLiveData<ActivePassengerRide>()
    /**
     * Receives the marker "null" when the passenger's active-ride body is null or empty.
     */
    val postActivePassengerRideNull = MutableLiveData<Any>()
    /**
     * Receives "error" from getActivePassengerRide on a non-2xx answer. addToHistory also writes
     * both "success" and "error" here.
     */
    val postActivePassengerRideError = MutableLiveData<Any>()

    val postAddHistoryRide = MutableLiveData<Any>()

    val historyRides = MutableLiveData<IntercityHistory>()
    val historyRidesError = MutableLiveData<Any>()
    val deleteHistoryRides = MutableLiveData<Any>()
    /**
     * Carries "success" for a 2xx delete with an empty body and "error" for a non-2xx answer, so
     * the string, not the channel, tells the outcome.
     */
    val deleteHistoryRidesError = MutableLiveData<Any>()

    val rideCompleteSimpleSuccess = MutableLiveData<Any>()
    val rideCompleteSimpleError = MutableLiveData<Any>()

    val intercitySocketEvent = SingleLiveEvent<String>()

    /**
     * One progress state. The default instance, with both flags false and error null, marks idle
     * and is posted to end loading without reporting success. Every construction in this class
     * sets a single field, e.g. ResponseEvent(isNull = true) for an empty order list.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val isNull: Boolean = false,
        val error: String? = null
    )

    /**
     * Completes a ride through the repository's simple endpoint. It reports only marker strings on
     * rideCompleteSimpleSuccess or rideCompleteSimpleError and ignores the response body.
     */
    fun rideSimpleComplete(ride_id: String) {
        launch {
            // setValue applies the loading state at once on the calling thread. LiveData requires
            // that thread to be the main thread.
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.rideSimpleComplete(
                    ride_id
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    rideCompleteSimpleSuccess.postValue("success")
                } else {
                    rideCompleteSimpleError.postValue("error")
                }
            }, { throwable ->
                rideCompleteSimpleError.postValue("error")
                // A throwable without a message falls back to the localized no-connection text
                // from the application's resources.
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Deletes one history entry by id and routes results the same way getHistoryIntercity does,
     * using the delete channels.
     */
    fun deleteHistoryIntercity(id: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.deleteHistoryIntercity(
                    id
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    // A body counts as present only if it is non-null and its toString() is not
                    // blank. For example, a body whose toString() is "  " trims to "" and takes
                    // the else branch as an empty success.
                    if (response.body() != null && response.body()
                            .toString().trim().isNotEmpty()
                    ) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        deleteHistoryRides.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        // For an empty 2xx answer, the error channel carries "success", so
                        // observers must check the string.
                        deleteHistoryRidesError.postValue("success")
                    }
                } else {
                    deleteHistoryRidesError.postValue("error")
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Loads the intercity history. A usable body goes to historyRides, an empty 2xx answer sends
     * "success" to historyRidesError, and a non-2xx answer sends "error" there.
     */
    fun getHistoryIntercity() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getHistoryIntercity(),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()
                            .toString().trim().isNotEmpty()
                    ) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        historyRides.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        historyRidesError.postValue("success")
                    }
                } else {
                    historyRidesError.postValue("error")
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Sends phone to the repository's addToHistory. A usable body goes to postAddHistoryRide,
     * while the empty and non-2xx markers go to postActivePassengerRideError, a channel shared
     * with getActivePassengerRide.
     */
    fun addToHistory(phone: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.addToHistory(
                    phone
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()
                            .toString().trim().isNotEmpty()
                    ) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postAddHistoryRide.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        // A 2xx answer with an empty body still posts isSuccess in responseEvent
                        // before the marker.
                        postActivePassengerRideError.postValue("success")
                    }
                } else {
                    postActivePassengerRideError.postValue("error")

                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Fetches the driver's active rides for the given expand value and publishes only the first
     * element of the returned list.
     */
    fun getActiveDriverRide(expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getActiveDriverRide(
                    expand
                ),
                scheduler
            ).subscribe({ response ->
                if (response.body() != null && response.body()
                        ?.isNotEmpty() == true && response.body()
                        .toString().trim().isNotEmpty()
                ) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    // The condition above ensures the list is non-empty, so [0] is in range. No
                    // isSuccessful check is needed here, because a non-2xx Retrofit response has a
                    // null body and falls to the else branch.
                    postActiveDriverRide.postValue(response.body()!![0])

                } else {
                    // No active ride: loading ends; only the error channel is told.
                    responseEvent.postValue(ResponseEvent())
                    postActiveDriverRideError.postValue("error")

                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Fetches the passenger's active ride data. A 2xx answer always marks success first, then
     * chooses between the data channel and the null channel.
     */
    fun getActivePassengerRide(expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getActivePassengerRide(
                    expand
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    // An empty list means no active ride, told on the null channel.
                    if (response.body().isNullOrEmpty()) postActivePassengerRideNull.postValue("null")
                    else postActivePassengerRide.postValue(response.body())


                } else {
                    postActivePassengerRideError.postValue("error")

                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * The passenger ends a ride a driver took; the answer names the review of that driver.
     */
    fun rideCompletedPassenger(rideId: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.rideCompletedPassenger(
                    rideId
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    postRideCompletePass.postValue(response.body())
                } else {
                    responseEvent.postValue(ResponseEvent())
                    // A non-2xx answer clears loading with a default ResponseEvent and sends
                    // "error". A thrown failure also sends "error" and sets an error message.
                    postRideCompletePassError.postValue("error")
                }
            }, { throwable ->
                postRideCompletePassError.postValue("error")
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * The ride with its creator, for the passenger the driver's ride they are attached to.
     */
    fun getCurrentIntercityRide(rideId: Int, expand: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getCurrentIntercityRide(
                    rideId, expand
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    currentRideDriverValue.postValue(response.body())
                } else {
                    // A non-2xx answer posts the fixed message "error" and leaves
                    // currentRideDriverValue unchanged.
                    responseEvent.postValue(ResponseEvent(error = "error"))
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Adds the passenger to the ride of the driver with this phone; the answer's status says how.
     */
    fun attachUserToRide(userId: Int, phone: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.attachUserToRide(
                    userId, phone
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    // The body is forwarded unchanged to callToDriverValue. Nothing in it is
                    // inspected here.
                    callToDriverValue.postValue(response.body())
                } else {
                    responseEvent.postValue(ResponseEvent(error = "error"))
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Driver-side completion. Success posts "success" to postRideComplete. A non-2xx answer posts
     * "error" to postRideCompleteError without changing responseEvent, and a thrown failure only
     * sets the error state.
     */
    fun rideCompletedDriver(rideId: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.rideCompletedDriver(
                    rideId
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    postRideComplete.postValue("success")
                } else {
                    postRideCompleteError.postValue("error")

                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Cancels the ride by id. Routing matches rideCompletedDriver but uses postRideCancel and
     * postRideCancelError.
     */
    fun rideCancel(rideId: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.rideCancel(
                    rideId
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    postRideCancel.postValue("success")
                } else {
                    postRideCancelError.postValue("error")

                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Loads reviews for the given ride and user. Only a non-2xx answer or an empty list reaches
     * reviewOfDriverRideError.
     */
    fun getReviewOfDriverRide(rideId: Int, userId: Int) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getReviewOfDriverRide(
                    rideId, userId
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    // Only the first review in the returned list is delivered; an empty body goes
                    // to the error channel.
                    val review = response.body()?.firstOrNull()
                    if (review != null) reviewOfDriverRide.postValue(review)
                    else reviewOfDriverRideError.postValue("error")
                } else {
                    reviewOfDriverRideError.postValue("error")
                    // Logs the whole Response under the same tag used by the order requests below.
                    Log.d("error_intercity_order", response.toString())
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Creates an intercity order only if both location strings are non-empty. The names,
     * addresses, comment, price and date are not checked here.
     */
    fun createOrderIntercity(
        fio: String,
        creator: Int,
        creator_id: Int,
        location_from: String,
        location_to: String,
        address_from: String,
        address_to: String,
        comment: String,
        price: Int,
        date: String,
        status: Int,
    ) {
        if (location_from.isNotEmpty() && location_to.isNotEmpty()) {
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)

                // Arguments reach the repository with status before date, the reverse of this
                // method's parameter order. Changing either signature means keeping that mapping
                // in step.
                with(
                    intercityRepository.createOrderIntercity(
                        fio,
                        creator,
                        creator_id,
                        location_from,
                        location_to,
                        address_from,
                        address_to,
                        comment,
                        price,
                        status,
                        date
                    ),
                    scheduler
                ).subscribe({ response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postCreateOrderIntercity.postValue(response.body())
                    } else {
                        postCreateOrderIntercityError.postValue("error")
                        // A non-2xx answer gets a fixed user-facing text. A thrown failure uses
                        // the throwable's own message instead.
                        responseEvent.postValue(ResponseEvent(error = "Ошибка создания заказа"))
                        Log.d("error_intercity_order", response.toString())
                    }
                }, { throwable ->
                    postCreateOrderIntercityError.postValue("error")
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
            }
        } else {
            // A failed check posts the error directly, with no loading state first, and no request
            // is made.
            responseEvent.postValue(ResponseEvent(error = "Заполните все поля"))
        }
    }

    /**
     * Reports that the driver is starting the ride. A rideId of 0 is treated as missing and
     * rejected before any request.
     */
    fun intercityOrderGo(rideId: Int) {
        if (rideId != 0) {
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)

                with(
                    intercityRepository.driverClickGo(
                        rideId
                    ),
                    scheduler
                ).subscribe({ response ->
                    if (response.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postIntercityOrderGo.postValue("success")
                    } else {
                        postIntercityOrderGoError.postValue("error")
                        responseEvent.postValue(ResponseEvent(error = "Ошибка завершения заказа"))
                    }
                }, { throwable ->
                    responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
            }
        } else {
            // A rejected id never reaches the repository. Only responseEvent is told, and
            // postIntercityOrderGoError is left untouched.
            responseEvent.postValue(ResponseEvent(error = "Отсутствуют необходимые значения"))
        }
    }

    /**
     * The empty-string defaults are passed through to the repository as they are. A non-empty list
     * gives success plus postGetOrderIntercityForDriver. A null or empty body gives the isNull
     * state plus "error". A non-2xx answer or a throw gives an error state plus "error".
     */
    fun getIntercityOrdersForDriver(
        location_from: String = "",
        location_to: String = "",
        date_start: String = ""
    ) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getIntercityOrdersForDriver(
                    location_from,
                    location_to,
                    date_start
                ),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.isNotEmpty()) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postGetOrderIntercityForDriver.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(isNull = true))
                        postGetOrderIntercityForDriverError.postValue("error")
                    }
                } else {
                    responseEvent.postValue(ResponseEvent(error = "error"))
                    Log.d("error_intercity_order", response.toString())
                    postGetOrderIntercityForDriverError.postValue("error")
                }
            }, { throwable ->
                postGetOrderIntercityForDriverError.postValue("error")
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Passenger-side order search with the same filters. An empty or null list only sets isNull
     * and posts nothing to postGetOrderIntercity, and a non-2xx answer only sets the error state.
     */
    fun getIntercityOrders(
        location_from: String = "",
        location_to: String = "",
        date_start: String = ""
    ) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getIntercityOrders(location_from, location_to, date_start),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.isNotEmpty()) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        postGetOrderIntercity.postValue(response.body())
                    } else {
                        responseEvent.postValue(ResponseEvent(isNull = true))
                    }
                } else {
                    responseEvent.postValue(ResponseEvent(error = "Ошибка завершения заказа"))
                    Log.d("error_intercity_order", response.toString())
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Loads one ride with its companions for the given id and companions value. It publishes the
     * companions of the first element of the returned list; any further elements are not read.
     */
    fun getRideWithPassengers(
        id: Int,
        companions: String
    ) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)

            with(
                intercityRepository.getRideWithPassengers(id, companions),
                scheduler
            ).subscribe({ response ->
                if (response.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    postIntercityCompanions.postValue(response.body()!![0].companions)
                } else {
                    // A non-2xx answer posts only the fixed error text and leaves
                    // postIntercityCompanions unchanged.
                    responseEvent.postValue(ResponseEvent(error = "Ошибка завершения заказа"))
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

}
