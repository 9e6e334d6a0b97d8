/*
 * Runs three referral requests and hands their results to the UI as one-shot events: fetching the
 * referral link, fetching the count of invited users, and saving an entered code. Each public
 * method first sets a loading state on responseEvent. It then subscribes to the matching
 * repository call through the scheduler provider. A successful response with a body posts to that
 * method's value event. An unsuccessful response or an absent body posts the same fixed message to
 * its error event, and a thrown error goes to the shared responseEvent.
 */
package com.dev.taxi_inqar.ui.referral

import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.repository.RefferalRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider

class RefferalViewModel constructor(
    private val refferalRepository: RefferalRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * All three requests share this event, so loading states and thrown errors arrive here without
     * saying which request caused them.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()

    val referralLinkValue = SingleLiveEvent<String>()
    val referralLinkError = SingleLiveEvent<String>()

    val countOfInvitedValue = SingleLiveEvent<Int>()
    val countOfInvitedError = SingleLiveEvent<String>()

    val saveReferralCodeValue = SingleLiveEvent<Any>()
    val saveReferralCodeError = SingleLiveEvent<Any>()

    /**
     * The defaults describe an idle state, so each call sets only the field it needs, e.g.
     * ResponseEvent(isLoading = true).
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val isNull: Boolean = false,
        val error: String? = null
    )

    fun getRefferalLink() = launch {
        // The value is set directly rather than posted, so the loading state is in place before
        // the subscription can deliver a result.
        responseEvent.value = ResponseEvent(isLoading = true)
        refferalRepository.getRefferalLink().with(scheduler)
            .subscribe({ response ->
                if (response.isSuccessful)
                    if (response.body() != null) {
                        // Only the first element of the body's data list is posted as the link.
                        referralLinkValue.postValue(response.body()!!.data[0])
                    } else {
                        referralLinkError.postValue("Необходимо находиться в режиме водителя")
                    }
                else {
                    referralLinkError.postValue("Необходимо находиться в режиме водителя")
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
    }


    fun getCountOfInvited() = launch {
        responseEvent.value = ResponseEvent(isLoading = true)
        refferalRepository.getCountOfInvited().with(scheduler)
            .subscribe({ response ->
                if (response.isSuccessful)
                    if (response.body() != null) {
                        // Posts the count field of the first data element.
                        countOfInvitedValue.postValue(response.body()!!.data[0].count)
                    } else {
                        countOfInvitedError.postValue("Необходимо находиться в режиме водителя")
                    }
                else {
                    countOfInvitedError.postValue("Необходимо находиться в режиме водителя")
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
    }


    /**
     * The code is passed to the repository unchanged, with no empty or blank check here.
     */
    fun saveReferralCode(code: String) = launch {
        responseEvent.value = ResponseEvent(isLoading = true)
        refferalRepository.saveReferralCode(code).with(scheduler)
            .subscribe({ response ->
                if (response.isSuccessful)
                    if (response.body() != null) {
                        // The whole response body is posted, typed as Any.
                        saveReferralCodeValue.postValue(response.body())
                    } else {
                        saveReferralCodeError.postValue("Необходимо находиться в режиме водителя")
                    }
                else {
                    saveReferralCodeError.postValue("Необходимо находиться в режиме водителя")
                }
            }, { throwable ->
                responseEvent.postValue(ResponseEvent(error = throwable.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
            })
    }

}
