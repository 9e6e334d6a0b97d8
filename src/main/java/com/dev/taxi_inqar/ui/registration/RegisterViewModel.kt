/*
 * Backs the driver registration screens by calling AuthRepository and publishing the results to
 * LiveData streams. Each public method sets responseEvent to loading and sends one request. A
 * successful HTTP response posts a success state, then posts the body or a confirmation text to
 * the stream for that request. An unsuccessful status posts a failure state with a fixed message,
 * and a thrown error posts a failure state carrying the throwable's message. All requests share
 * responseEvent, so overlapping calls overwrite each other's states.
 */
package com.dev.taxi_inqar.ui.registration

import androidx.lifecycle.MutableLiveData

import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.carbrands.CarBrands
import com.dev.taxi_inqar.data.model.response.carbrands.CarModels
import com.dev.taxi_inqar.data.model.response.location.city.Cities
import com.dev.taxi_inqar.data.model.response.location.region.CountryRegion
import com.dev.taxi_inqar.data.model.response.updatedriver.UpdateDriverResponse
import com.dev.taxi_inqar.data.model.response.updatedriver.updatecar.UpdateCar
import com.dev.taxi_inqar.data.repository.AuthRepository
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider

import okhttp3.MultipartBody

class RegisterViewModel(
    private val authRepository: AuthRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    val postRegionsEvent = MutableLiveData<List<CountryRegion>>()
    val postCitiesEvent = MutableLiveData<List<Cities>>()
    /**
     * One loading, success and error state is shared by every request below, so an observer cannot
     * tell which request a given state belongs to.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    /**
     * Both document methods post the same fixed confirmation text here, so an observer cannot tell
     * a new upload from a replacement.
     */
    val uploadDocumentPost = SingleLiveEvent<String>()
    val getCarModelAttachPost = MutableLiveData<CarModelResponse>()
    val getCarBrandsPost = MutableLiveData<List<CarBrands>>()
    val updateDriverPost = SingleLiveEvent<UpdateDriverResponse>()
    /**
     * Typed Any, but it only ever receives the string "error", and only when the request throws,
     * not when the server returns an unsuccessful status.
     */
    val updateDriverPostError = SingleLiveEvent<Any>()
    val updateDriverCarPost = SingleLiveEvent<UpdateCar>()
    val updateDriverCarPostError = SingleLiveEvent<Any>()
    /**
     * Search results are kept apart from postCitiesEvent, so a search does not replace the full
     * city list held there.
     */
    val seacrhCityEvent = MutableLiveData<List<Cities>>()

    /**
     * ResponseEvent(true) marks a request in flight, (false, true) marks success, and (false,
     * false, message) marks failure, where message is null if the throwable had none.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null
    )

    fun getRegions(sort: String, countryId: Int?) = launch {
        // The value is set directly rather than posted, so the loading state is visible at once;
        // LiveData requires this call on the main thread, while the results below arrive through
        // postValue.
        responseEvent.value = ResponseEvent(true)
        // countryId must be non-null: the !! throws before any request is sent, after the loading
        // state has already been set.
        authRepository.getRegions(sort, countryId!!).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                postRegionsEvent.postValue(it.body())
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка получения данных"))
        }, {
            // it.message can be null, which gives a failure state with no error text.
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    fun searchCity(regionId: Int?, s: String) = launch {
        responseEvent.value = ResponseEvent(true)
        // regionId must be non-null, or the !! throws before the search is sent.
        authRepository.searchCity(regionId!!, s).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                seacrhCityEvent.postValue(it.body())
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка получения данных"))
        }, {
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    fun getCities(regionId: Int?, sort: String) = launch {
        responseEvent.value = ResponseEvent(true)
        // The same non-null rule as in searchCity applies to regionId here.
        authRepository.getCities(regionId!!, sort).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                postCitiesEvent.postValue(it.body())
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка получения данных"))
        }, {
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    /**
     * Sends a file for a given driver and document slot, while updateDriverDocument replaces one
     * by a single id; both report to the same streams.
     */
    fun uploadDriverDocument(driverId: Int, documentId: Int, file: MultipartBody.Part) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.uploadFile(driverId, documentId, file).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                uploadDocumentPost.postValue("Успешно загружено")
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка загрузки файла!"))
        }, {
            // Only the two document methods print the stack trace before posting the failure.
            it.printStackTrace()
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    fun updateDriverDocument(id: Int, file: MultipartBody.Part) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.updateFile(id, file).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                uploadDocumentPost.postValue("Успешно загружено")
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка загрузки файла!"))
        }, {
            it.printStackTrace()
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    /**
     * page selects one page of models for the make, and the page count that comes back lets the
     * caller compare page against the total.
     */
    fun getCarModelAttach(make: String, sort: String, page: Int) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.getCarModelAttachDoc(make, sort, page).with(scheduler).subscribe({
            if (it.isSuccessful) {
                // Both the body and the header must be present. A missing one, or a non-numeric
                // header value, throws inside this callback after success has already been posted.
                // A header value "4" gives a maxPageCount of 4.
                responseEvent.postValue(ResponseEvent(false, true))
                // Total page count is taken from the pagination header
                getCarModelAttachPost.postValue(
                        CarModelResponse(
                                it.body()!!,
                                Integer.parseInt(it.headers()["X-Pagination-Page-Count"]!!)
                        )
                )
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка получения данных"))
        }, {
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    fun getCarBrandList(sort: String) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.getCarBrandList(sort).with(scheduler).subscribe({
            if (it.isSuccessful) {
                responseEvent.postValue(ResponseEvent(false, true))
                getCarBrandsPost.postValue(it.body())
            } else responseEvent.postValue(ResponseEvent(false, false, "Ошибка получения данных"))
        }, {
            responseEvent.postValue(ResponseEvent(false, false, it.message))
        })
    }

    /**
     * criminal_record and age are passed through unchanged; the posted body may be null if the
     * response had none.
     */
    fun updateDriverInfo(driverId: Int, criminal_record: Int, age: String) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.updateDriverInfo(driverId, criminal_record, age).with(scheduler)
            .subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(false, true))
                    updateDriverPost.postValue(it.body())
                } else responseEvent.postValue(
                        ResponseEvent(
                                false,
                                false,
                                "Ошибка получения данных"
                        )
                )
            }, {
                updateDriverPostError.postValue("error")
                responseEvent.postValue(ResponseEvent(false, false, it.message))
            })
    }

    /**
     * Same flow as updateDriverInfo, with separate success and error streams for the car record.
     */
    fun updateDriverCar(car_id: Int, color: String, model: Int, number: String, baby_chair: Int) = launch {
        responseEvent.value = ResponseEvent(true)
        authRepository.updateDriverCar(car_id, color, model, number, baby_chair).with(scheduler)
            .subscribe({
                if (it.isSuccessful) {
                    responseEvent.postValue(ResponseEvent(false, true))
                    updateDriverCarPost.postValue(it.body())
                } else responseEvent.postValue(
                        ResponseEvent(
                                false,
                                false,
                                "Ошибка получения данных"
                        )
                )
            }, {
                updateDriverCarPostError.postValue("error")
                responseEvent.postValue(ResponseEvent(false, false, it.message))
            })
    }

    /**
     * maxPageCount defaults to 0, but getCarModelAttach always sets it from the header.
     */
    data class CarModelResponse(val listOfModels: List<CarModels>, val maxPageCount: Int = 0)
}
