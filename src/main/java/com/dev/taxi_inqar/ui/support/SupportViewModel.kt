/*
 * Sends support messages and call orders through SupportRepository and reports each outcome to the
 * screen through SingleLiveEvent fields. Each method starts its Rx request inside launch, using
 * the given SchedulerProvider. Each request first sets responseEvent to a loading state. The two
 * message methods report their results on responseEvent, and sendMessage also posts failure text
 * on sendMessageError. Call orders report their results on their own pair of events.
 */
package com.dev.taxi_inqar.ui.support

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.request_body.SupportRequest
import com.dev.taxi_inqar.data.repository.SupportRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson

class SupportViewModel(
    private val supportRepository: SupportRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * Carries the loading flag, the success flag and an optional error text for the two message
     * methods.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    /**
     * Typed Any, but sendCallOrder posts ResponseEvent objects to it and to successCallOrderError.
     */
    val successCallOrder = SingleLiveEvent<Any>()
    val successCallOrderError = SingleLiveEvent<Any>()
    val gson = Gson()
    val sendMessageError = SingleLiveEvent<String>()

    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null
    )

    /**
     * Wraps type and text into a SupportRequest and sends it without checking whether the text is
     * empty.
     */
    fun sendMessage(type: String, text: String) {
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            supportRepository.sendSupportMessage(SupportRequest(type, text))
                .with(scheduler)
                .subscribe({
                    // Clears loading synchronously first; on success a second value with isSuccess
                    // = true follows through postValue.
                    responseEvent.value = ResponseEvent()
                    if (it.isSuccessful)
                        responseEvent.postValue(ResponseEvent(isSuccess = true))
                    else sendMessageError.postValue(
                        Utils.getResponseError(
                            it.errorBody(),
                            it.code(),
                            gson
                        )
                    )
                }, {
                    // Any thrown error, whatever its cause, clears loading and posts the fixed
                    // no-connection string.
                    responseEvent.value = ResponseEvent()
                    sendMessageError.postValue(TaxiInqarApplication.resourses.getString(R.string.no_connection_available))
                })
        }
    }

    /**
     * An empty textStr returns at once, with no loading state and no request. A non-successful
     * response posts a fixed error text. A thrown error posts its message, which may be null.
     */
    fun sendSupportMessage(userIdInt: Int, textStr: String, type: Int) {
        if (textStr.isNotEmpty()) {
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)

                supportRepository.sendSupport(userIdInt, textStr, type)
                    .with(scheduler)
                    .subscribe({
                        if (it.isSuccessful) {
                            responseEvent.postValue(ResponseEvent(isSuccess = true))
                        } else {
                            responseEvent.postValue(
                                ResponseEvent(
                                    isSuccess = false,
                                    error = "Ошибка отправки сообщения"
                                )
                            )
                        }
                    }, {
                        responseEvent.postValue(ResponseEvent(isSuccess = false, error = it.message))
                    })
            }
        }
    }

    /**
     * Sends the same sendSupport request as sendSupportMessage, but posts the outcome to the
     * call-order events, so responseEvent only receives the loading state.
     */
    fun sendCallOrder(userIdInt: Int, textStr: String, type: Int) {
        if (textStr.isNotEmpty()) {
            launch {
                responseEvent.value = ResponseEvent(isLoading = true)

                supportRepository.sendSupport(userIdInt, textStr, type)
                    .with(scheduler)
                    .subscribe({
                        if (it.isSuccessful) {
                            successCallOrder.postValue(ResponseEvent(isSuccess = true))
                        } else {
                            successCallOrderError.postValue(
                                ResponseEvent(
                                    isSuccess = false,
                                    error = "Ошибка отправки сообщения"
                                )
                            )
                        }
                    }, {
                        successCallOrderError.postValue(
                            ResponseEvent(
                                isSuccess = false,
                                error = it.message
                            )
                        )
                    })
            }
        }
    }
}
