/*
 * Runs the driver's delivery requests and exposes their results to the UI as LiveData. Each public
 * method calls one DeliveryRepository request through with(scheduler). It then turns the HTTP
 * response into posts on that request's own value and error fields. All requests share
 * responseEvent, so an observer of it sees the loading, success or error state of whichever call
 * posted last. Every method except switchDeliveryMode sets its loading state with value, not
 * postValue, so those calls must come from the main thread. Error texts are either fixed Russian
 * messages or the first error text parsed from the server's error body.
 */
package com.dev.taxi_inqar.ui.delivery

import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.R
import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.delivery_orders.Data
import com.dev.taxi_inqar.data.model.response.deliveryswitcherror.DeliverySwitchError
import com.dev.taxi_inqar.data.model.response.deliverygeterror.DeliveryGetError
import com.dev.taxi_inqar.data.repository.DeliveryRepository
import com.dev.taxi_inqar.util.Event
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson
import org.json.JSONObject

class DeliveryViewModel(
    private val deliveryRepository: DeliveryRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {
    /**
     * Shared by every request below. switchMixedOrderMode never posts a success state to it, and
     * switchDeliveryMode never posts a loading state.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()

    //Смешанный режим заказов
    val switchMixedOrderValue = MutableLiveData<Boolean>()
    val switchMixedOrderError = MutableLiveData<String>()

    //Переключение режима доставки
    val switchDeliveryModeValue = SingleLiveEvent<Boolean>()
    val switchDeliveryModeError = SingleLiveEvent<String>()
    /**
     * Wraps the message in Event. switchDeliveryMode sets it with value instead of posting it.
     */
    val switchDeliveryNoBalance = MutableLiveData<Event<String?>>()

    //Получить список доставки
    val getDeliveryOrdersValue = MutableLiveData<MutableList<Data>>()
    val getDeliveryOrdersError = MutableLiveData<String>()

    //Принять заказ доставки
    val driverGetDeliveryOrderValue = MutableLiveData<Any?>()
    val driverGetDeliveryOrderError = MutableLiveData<String>()
    /**
     * Filled only when the first error text equals the balance message exactly. A text that
     * matches neither this nor the shift message goes to driverGetDeliveryOrderError.
     */
    val driverNotBalanceError = MutableLiveData<String>()
    val driverShiftFinishedError = MutableLiveData<String>()

    //Начать доставку
    val driverStartDeliveryValue = MutableLiveData<Any?>()
    val driverStartDeliveryError = MutableLiveData<String>()

    //Завершить доставку
    val driverDoneDeliveryValue = MutableLiveData<Any?>()
    val driverDoneDeliveryError = MutableLiveData<String>()

    //Отменить доставку
    val driverCancelDeliveryValue = MutableLiveData<Any?>()
    val driverCancelDeliveryError = MutableLiveData<String>()

    //Активная доставка
    val getActiveDeliveryValue =
        MutableLiveData<List<com.dev.taxi_inqar.data.model.response.get_active_delivery.Data>>()
    val getActiveDeliveryError = MutableLiveData<String>()

    //История доставок
    val getHistoryDeliveryValue =
        MutableLiveData<List<com.dev.taxi_inqar.data.model.response.driver_delivery_history.Data>>()
    val getHistoryDeliveryError = MutableLiveData<String>()

    //On line
    val connectionOnline = MutableLiveData<String>()

    //Socket event
    val deliverySocketEvent = SingleLiveEvent<String>()
    val deliverySocketEventNewDelivery = SingleLiveEvent<Data>()
    val deliveryUpdatedSocketEvent = SingleLiveEvent<String>()
    val deliveryAlreadyTakenSocketEvent = SingleLiveEvent<String>()
    val deliveryCanceledSocketEvent = SingleLiveEvent<String>()
    val deliverySetDriverSocketEvent = SingleLiveEvent<String>()

    //Статистика
    val getDeliveryGroupedHistoryValue =
        MutableLiveData<List<com.dev.taxi_inqar.data.model.response.historydeliverygrouped.Data>>()
    val getDeliveryGroupedHistoryError = MutableLiveData<String>()

    //Удаление из истории доставок
    val deleteDeliveryHistoryValue = MutableLiveData<Any?>()
    val deleteDeliveryHistoryValueError = MutableLiveData<String>()

    /**
     * Each post sets just one flag or the error and leaves the rest at their defaults. isNull is
     * never set in this class. In driverGetDeliveryOrder, an empty error string marks a server
     * error that was already routed to its own field, while a null error means no error.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val isNull: Boolean = false,
        val error: String? = null
    )

    //Переключить смешанный режим
    fun switchMixedOrderMode() {
        launch {
            // Set with value rather than postValue, so observers get the loading state before the
            // request is subscribed. This call must therefore run on the main thread.
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.switchMixedOrderMode().with(scheduler).subscribe({
                if (it.isSuccessful) {
                    if (it.body() != null) {
                        // Only the first element's mixed_order is read, so data needs at least one
                        // element.
                        switchMixedOrderValue.postValue(it.body()!!.data[0].mixed_order)
                    } else {
                        switchMixedOrderError.postValue("Необходимо находиться в режиме водителя")
                    }
                } else {
                    // A null body and an HTTP error both post the same fixed message telling the
                    // user to switch to driver mode.
                    switchMixedOrderError.postValue("Необходимо находиться в режиме водителя")
                }
            }, {
                // Stream failures go only to responseEvent, with the no-connection string when the
                // throwable has no message. switchMixedOrderError gets nothing in this case.
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    //Переключить режим доставки
    fun switchDeliveryMode() {
        launch {
            // No loading event is raised. A failed stream posts to switchDeliveryModeError and
            // responseEvent.
            deliveryRepository.switchDeliveryMode()
                .with(scheduler)
                .subscribe({
                    if (it.isSuccessful) {

                        // Posts available_food from the first element, or null when the body, data
                        // or that element is null. get(0) still throws on an empty list.
                        switchDeliveryModeValue.postValue(it.body()?.data?.get(0)?.available_food)
                    } else {
                        // Parses the error body as DeliverySwitchError. The when below reads
                        // error[0].text, so it expects at least one error entry.
                        val errorGson = Gson().fromJson(
                            it.errorBody()?.string(),
                            DeliverySwitchError::class.java
                        )
                        // Only the balance text gets its own field. The authorization text and
                        // every other text post the same authorization message to
                        // switchDeliveryModeError.
                        when (errorGson.error[0].text) {
                            "Недостаточно средств на балансе" -> {
                                // Uses setValue instead of postValue, so this branch must run on
                                // the main thread.
                                switchDeliveryNoBalance.value =
                                    Event(errorGson.error[0].text)
                            }
                            "Необходима авторизация" -> {
                                switchDeliveryModeError.postValue("Необходима авторизация")
                            }
                            else -> {
                                switchDeliveryModeError.postValue("Необходима авторизация")
                            }
                        }
                    }
                }, {
                    switchDeliveryModeError.postValue("Необходима авторизация")
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    //Скачать список доставки
    fun getDeliveryOrders() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.getDeliveryOrders().with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    val list = it.body()?.data?.toMutableList()
                    getDeliveryOrdersValue.postValue(list)
                } else {
                    // Both HTTP errors and stream failures post an empty string, so observers can
                    // tell that loading failed but not why.
                    getDeliveryOrdersError.postValue("")
                }
            }, {
                getDeliveryOrdersError.postValue("")
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))

            })
        }
    }

    //Принять заказ доставки
    fun driverGetDeliveryOrder(id: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverGetDeliveryOrder(id).with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    driverGetDeliveryOrderValue.postValue(it.body())
                } else {
                    // Gson returns null for a null or empty body. The safe calls below then turn
                    // that into a null errorText, which is posted as an empty string.
                    val errorGson =
                        Gson().fromJson(
                            it.errorBody()?.string(),
                            DeliveryGetError::class.java
                        )

                    val errorText = errorGson?.error?.firstOrNull()?.text
                    when (errorText) {
                        "Недостаточно средств на балансе" -> {
                            // This branch is reached only when errorText came from error[0], so
                            // both errorGson and its first entry exist here.
                            driverNotBalanceError.postValue(errorGson.error[0].text)
                        }
                        "Смена закончена" -> {
                            driverShiftFinishedError.postValue(errorGson.error[0].text)
                        }
                        else -> {
                            driverGetDeliveryOrderError.postValue(errorText ?: "")
                        }
                    }
                    // Every HTTP error ends the loading state with error set to an empty string,
                    // after the specific field has been posted. For example, a body whose first
                    // error text is the shift message posts that text to driverShiftFinishedError,
                    // then posts ResponseEvent(error = "").
                    responseEvent.postValue(ResponseEvent(error = ""))
                }
            }, {
                // A stream failure posts only to responseEvent, not to any of the three error
                // fields above.
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    //Начать доставку
    fun driverStartDelivery(id: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverStartDelivery(id).with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    driverStartDeliveryValue.postValue(it.body())
                } else {
                    try {
                        val error = it.errorBody()
                        // Reads error[0].text from the raw JSON body. A null body, invalid JSON,
                        // or a missing error array, entry or text field throws, and the catch then
                        // posts an empty string. For example, {"error":[{"text":"Busy"}]} posts
                        // Busy.
                        val jsonError = JSONObject(error?.string())
                        driverStartDeliveryError.postValue(
                            jsonError.getJSONArray("error").getJSONObject(0).getString(
                                "text"
                            )
                        )
                    }catch (e:Exception){
                        driverStartDeliveryError.postValue("")
                    }
                }
            }, {
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                // Posts the throwable's message as is, which may be null, without the
                // no-connection fallback used for responseEvent.
                driverStartDeliveryError.postValue(it.message)
            })
        }
    }

    //Завершить доставку
    fun driverDoneDelivery(id: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverDoneDelivery(id).with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    driverDoneDeliveryValue.postValue(it.body())
                } else {
                    // Every HTTP error, whatever the server returns, posts the fixed authorization
                    // message.
                    driverDoneDeliveryError.postValue("Необходима авторизация")
                }
            }, {
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                driverDoneDeliveryError.postValue("Необходима авторизация")
            })
        }
    }

    //Получить активную заявку
    fun getActiveDelivery() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.getActiveDelivery().with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    // The non-null assertion expects every successful response to carry a body. A
                    // null body throws inside this callback.
                    getActiveDeliveryValue.postValue(it.body()!!.data)
                } else {
                    getActiveDeliveryError.postValue("Необходима авторизация")
                }
            }, {
                getActiveDeliveryError.postValue("Необходима авторизация")
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    //Отменить доставку
    fun driverCancelDelivery(id: String, reason: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverCancelDelivery(id, reason).with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    driverCancelDeliveryValue.postValue(it.body())
                } else {
                    driverCancelDeliveryError.postValue("Необходима авторизация")
                }
            }, {
                // A stream failure posts only to responseEvent. driverCancelDeliveryError is
                // filled only for HTTP errors.
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }


    //История заказов водителя
    fun driverDeliveryHistory() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverDeliveryHistory().with(scheduler)
                .doOnError {
                    System.err.println("The error message is: ${it.message}")
                    getHistoryDeliveryError.postValue("Нет интернета")
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                }.subscribe({
                    if (it.isSuccessful) {
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                        getHistoryDeliveryValue.postValue(it.body()!!.data)
                    } else {
                        // An HTTP error posts the same no-internet message as a stream failure, so
                        // observers cannot tell the two apart.
                        getHistoryDeliveryError.postValue("Нет интернета")
                    }
                }, {
                    getHistoryDeliveryError.postValue("Нет интернета")
                    responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                })
        }
    }

    /**
     * Loads grouped history for the statistics screen. A successful response with no body or no
     * data posts null to getDeliveryGroupedHistoryValue.
     */
    fun driverDeliveryGroupedHistory() {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.driverDeliveryGroupedHistory().with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    getDeliveryGroupedHistoryValue.postValue(it.body()?.data)
                } else {
                    getDeliveryGroupedHistoryError.postValue("Необходима авторизация")
                }
            }, {
                getDeliveryGroupedHistoryError.postValue("Необходима авторизация")
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }

    /**
     * Deletes one history entry by id and posts the raw response body. No history list field is
     * updated here, so the cached lists keep the deleted entry until they are loaded again.
     */
    fun deleteDeliveryHistoryById(id: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            deliveryRepository.deleteDeliveryHistoryById(id).with(scheduler).subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(isSuccess = true))
                    deleteDeliveryHistoryValue.postValue(it.body())
                } else {
                    deleteDeliveryHistoryValueError.postValue("Необходима авторизация")
                }
            }, {
                // A stream failure posts the same authorization message as an HTTP error, plus the
                // throwable's message to responseEvent.
                deleteDeliveryHistoryValueError.postValue("Необходима авторизация")
                responseEvent.postValue(ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
        }
    }
}
