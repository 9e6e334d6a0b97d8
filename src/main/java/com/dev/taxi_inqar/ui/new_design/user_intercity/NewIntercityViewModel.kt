/*
 * Handles the passenger side of intercity rides: it loads history, the active ride and the
 * drivers' offered rides, and creates, cancels and completes rides through IntercityRepository.
 * Every public method follows one path. It sets responseEvent to loading, subscribes to the
 * repository call through the scheduler provider inside launch, clears loading in both callbacks,
 * and then writes to one of its own outputs: a value, a null flag or an error string. The methods
 * share only responseEvent and the Gson instance, so screens tell results apart by the output
 * LiveData they observe.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity

import androidx.lifecycle.MutableLiveData
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.request_body.CreateIntercityRequest
import com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist.DriversRidesList
import com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride.UserActiveRide
import com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory.UserHistoryIntecity
import com.dev.taxi_inqar.data.repository.IntercityRepository
import com.dev.taxi_inqar.util.Event
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.Utils
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson

class NewIntercityViewModel(private val intercityRepository: IntercityRepository,
                            private val scheduler: SchedulerProvider) : AbstractViewModel() {

    /**
     * Shared by every request below. Only isLoading ever changes; isNull is never set to true in
     * this class.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    data class ResponseEvent(val isLoading : Boolean = false,
                             val isNull: Boolean = false)
    /**
     * Used only by Utils.getResponseError to read the error body of a non-successful response.
     */
    val gson = Gson()


    val userIntercityRideId = MutableLiveData<String>()



    //user intercity history
    val userIntercityHistoryValue = MutableLiveData<UserHistoryIntecity>()
    /**
     * These two history outputs are plain LiveData, not Event-wrapped, so they keep their last
     * value and hand it to any observer that attaches later, for example after a screen is
     * recreated.
     */
    val userIntercityHistoryError = MutableLiveData<String>()
    val userIntercityHistoryNull = MutableLiveData<Boolean>()
    fun getUserIntercityHistory(){
        launch {
            // This uses setValue, which LiveData allows only on the main thread, so each request
            // method must be called from there. The callbacks below use postValue for the loading
            // flag.
            responseEvent.value = ResponseEvent(isLoading = true)
            intercityRepository.getUserIntercityHistory()
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // Only a non-empty data list reaches the value output. An empty list, such
                        // as a user with zero past rides, sets the null flag instead. The non-null
                        // assertion makes a missing body or data field throw here rather than
                        // count as empty.
                        if (it.body()?.data!!.isNotEmpty()){
                            userIntercityHistoryValue.postValue(it.body())
                        }
                        else{
                            userIntercityHistoryNull.postValue(true)
                        }
                    }
                    else{
                        // For a non-2xx response, the message is built from the error body and the
                        // HTTP code.
                        userIntercityHistoryError.postValue(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    // Any subscription error, whatever its cause, is reported with the
                    // no-connection string resource.
                    userIntercityHistoryError.postValue(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }




    //user active intercity ride
    val userActiveIntercityRideValue = MutableLiveData<UserActiveRide>()
    val userActiveIntercityRideError = MutableLiveData<Event<String>>()
    val userActiveIntercityRideNull = MutableLiveData<Event<Boolean>>()
    fun getActiveUserIntercityRide(){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            intercityRepository.getActiveUserIntercityRide()
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // Here the check is whether a data object is present, not whether a list
                        // is non-empty. A missing body also takes the null branch, because the
                        // safe call yields null.
                        if (it.body()?.data != null){
                            userActiveIntercityRideValue.postValue(it.body())
                        }
                        else{
                            // The null flag and the error are wrapped in Event, while the ride
                            // value itself is a plain LiveData that keeps its last ride.
                            userActiveIntercityRideNull.value = Event(true)
                        }
                    }
                    else{
                        userActiveIntercityRideError.value = Event(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    userActiveIntercityRideError.value = Event(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }






    //create new user intercity ride
    val createUserIntercityRideValue = MutableLiveData<Event<Any>>()
    val createUserIntercityRideError = MutableLiveData<Event<String>>()
    fun createUserIntercityRide(location_from : String,
                                location_to : String,
                                price: String,
                                date_start: String,
                                time: String,
                                comment : String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            // The request is built with comment before time, which differs from this method's
            // parameter order, so callers keep the named order and the constructor receives from,
            // to, price, date_start, comment, time.
            intercityRepository.createUserIntercityRide(CreateIntercityRequest(location_from, location_to, price, date_start, comment, time))
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // The response body is ignored; observers receive only the literal marker
                        // string as a success signal.
                        createUserIntercityRideValue.value = Event("success")
                    }
                    else{
                        createUserIntercityRideError.value = Event(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    createUserIntercityRideError.value = Event(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }






    //cancel active user intercity ride
    val cancelUserIntercityRideValue = MutableLiveData<Event<Any>>()
    /**
     * Unlike the other action errors, the cancel error is a plain String LiveData, so its last
     * message is re-delivered to observers that attach later.
     */
    val cancelUserIntercityRideError = MutableLiveData<String>()
    /**
     * The id goes to the repository unchanged; an empty string is not rejected here.
     */
    fun cancelUserIntercityRide(id : String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            intercityRepository.cancelUserIntercityRide(id)
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // Same success marker as create; any body content is dropped.
                        cancelUserIntercityRideValue.value = Event("success")
                    }
                    else{
                        cancelUserIntercityRideError.postValue(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    cancelUserIntercityRideError.postValue(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }





    //done user intercity ride
    val doneUserIntercityRideValue = MutableLiveData<Event<Any>>()
    /**
     * The done action reports results only through its Event-wrapped value and error outputs.
     */
    val doneUserIntercityRideError = MutableLiveData<Event<String>>()
    fun doneUserIntercityRide(id : String){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            intercityRepository.doneUserIntercityRide(id)
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // Completion is signalled only by the marker string, not by data from the
                        // response.
                        doneUserIntercityRideValue.value = Event("success")
                    }
                    else{
                        doneUserIntercityRideError.value = Event(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    doneUserIntercityRideError.value = Event(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }





    //drivers ride list
    val driversRideListValue = MutableLiveData<Event<DriversRidesList>>()
    val driversRideListError = MutableLiveData<Event<String>>()
    val driversRideListNull = MutableLiveData<Event<Boolean>>()
    /**
     * With the defaults, a bare call getDriversRideList() passes three empty strings to the
     * repository for from, to and date.
     */
    fun getDriversRideList(location_from : String = "",
                           location_to : String = "",
                           date : String = ""){
        launch {
            responseEvent.value = ResponseEvent(isLoading = true)
            intercityRepository.getDriversRideList(location_from, location_to, date)
                .with(scheduler)
                .subscribe({
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    if (it.isSuccessful){
                        // Unlike history, an empty ride list still goes to the value output. Only
                        // a missing body leads to the throw branch, and this method never writes
                        // driversRideListNull.
                        if (it.body() != null){
                            driversRideListValue.value = Event(it.body()!!)
                        }
                        else throw NullPointerException()
                    }
                    else{
                        // The error message is built from the error body and code, as in the other
                        // methods.
                        driversRideListError.value = Event(Utils.getResponseError(it.errorBody(), it.code(), gson))
                    }
                },{
                    responseEvent.postValue(ResponseEvent(isLoading = false))
                    // Any subscription error is shown as no connection, and the loading flag is
                    // cleared first, as in every method above.
                    driversRideListError.value = Event(TaxiInqarApplication.getResourses().getString(R.string.no_connection_available))
                })
        }
    }

}
