/*
 * Fetches notices and service lists through ServiceRepository on the given SchedulerProvider and
 * hands the results to observers through LiveData and SingleLiveEvent fields. Each request method
 * runs its subscription inside launch and posts results from the subscribe callbacks. readNotice,
 * getServicesCat and getServices all report progress on the shared responseEvent stream, so
 * overlapping calls interleave their loading and result events there. getServicesCat and
 * getServices also share the responseNew buffer and differ only in which LiveData receives the
 * filtered list.
 */
package com.dev.taxi_inqar.ui.services

import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.notice.Notice
import com.dev.taxi_inqar.data.model.response.notice.ReadNotice
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse
import com.dev.taxi_inqar.data.repository.ServiceRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider

class ServicesViewModel(
    private val serviceRepository: ServiceRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * Carries request state: ResponseEvent(true) marks a start, and a later event carries
     * isSuccess, noData or an error message.
     */
    val responseEvent: SingleLiveEvent<ResponseEvent> = SingleLiveEvent()
    val servicesCategories: MutableLiveData<List<ServiceResponse>> = MutableLiveData()
    val services: MutableLiveData<List<ServiceResponse>> = MutableLiveData()
    val servicesError: SingleLiveEvent<Any> = SingleLiveEvent()
    val noticeValue:SingleLiveEvent<Notice> = SingleLiveEvent()
    val readNoticeValue:SingleLiveEvent<ReadNotice> = SingleLiveEvent()




    /**
     * On a successful response with a body, success is posted before the ReadNotice itself; a
     * failed or empty response posts noData, and a thrown error posts its message.
     */
    fun readNotice(id:String){
        launch {
            // Set directly before the request is subscribed, while every later event goes through
            // postValue.
            responseEvent.value = ResponseEvent(true)
            serviceRepository.readNotice(id).with(scheduler)
                .subscribe({response ->
                    if (response.isSuccessful && response.body() != null){
                        responseEvent.postValue(ResponseEvent(false,true))
                        readNoticeValue.postValue(response.body())

                    } else responseEvent.postValue(ResponseEvent(false, false, noData = true))

                },{
                    responseEvent.postValue(ResponseEvent(false,false,it.message))
                })
        }
    }

    /**
     * Posts nothing on responseEvent, so observers see no loading state and no failure;
     * noticeValue fires only for a successful response with a body.
     */
    fun getNotice(){
        launch {

            serviceRepository.getNotice().with(scheduler)
                .subscribe({response ->
                    if (response.isSuccessful && response.body() != null){
                        noticeValue.postValue(response.body())

                    }

                },{
                    // errors are ignored here
                })
        }
    }

    /**
     * Shared by getServicesCat and getServices. Each successful load clears it and refills it,
     * then posts a copy of it.
     */
    private val responseNew: MutableList<ServiceResponse>  = mutableListOf()
    /**
     * For example, if the body holds three items and one has the excluded description,
     * servicesCategories receives two; a null or empty body posts noData and leaves
     * servicesCategories as it was.
     */
    fun getServicesCat(parentId: Int) {
        launch {
            responseEvent.value = ResponseEvent(true)
            serviceRepository.getServices(parentId).with(scheduler)
                .subscribe({
                    if (it.isSuccessful && !it.body().isNullOrEmpty()) {
                        responseNew.clear()
                        responseEvent.postValue(ResponseEvent(false, true))
                        // the base category is not shown
                        for (i in it.body()!!){
                            if (i.description != "Базовая категория"){
                                responseNew.add(i)
                            }
                        }
                        // Posting a copy means the list observers hold does not change when a
                        // later call clears responseNew.
                        servicesCategories.postValue(responseNew.toList())
                    } else responseEvent.postValue(ResponseEvent(false, false, noData = true))
                },{
                    // servicesError gets only a fixed marker value; the error text travels on
                    // responseEvent.
                    servicesError.postValue("error")
                    responseEvent.postValue(ResponseEvent(false, error = it.message))

                })

        }
    }

    /**
     * Same flow as getServicesCat, but the filtered list goes to services.
     */
    fun getServices(parentId: Int) {
        launch {
            responseEvent.value = ResponseEvent(true)
            serviceRepository.getServices(parentId).with(scheduler)
                .subscribe({
                    if (it.isSuccessful && !it.body().isNullOrEmpty()) {
                        responseNew.clear()
                        responseEvent.postValue(ResponseEvent(false, true))
                        // the base category is not shown
                        for (i in it.body()!!){
                            if (i.description != "Базовая категория"){
                                responseNew.add(i)
                            }
                        }
                        services.postValue(responseNew.toList())
                    } else responseEvent.postValue(ResponseEvent(false, false, noData = true))
                },{
                    servicesError.postValue("error")
                    responseEvent.postValue(ResponseEvent(false, error = it.message))

                })

        }
    }



    /**
     * isLoading is true only in the start event, and error stays null unless the request threw.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null,
        val noData:Boolean = false
    )

    val succesSocketConnect:SingleLiveEvent<String> = SingleLiveEvent()
    val succesSocketConnectResponse:SingleLiveEvent<Any> = SingleLiveEvent()


}
