/*
 * Implements MyDriversRepository by passing each call straight to ApiService. The
 * Single<Response<...>> comes back as is, with no mapping, caching or error handling, so callers
 * must check the Response status and the possibly null body. The calls cover driver shift,
 * balance, location, a user's drivers, a single driver, car models and reviews.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.balance.Balance
import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand
import com.dev.taxi_inqar.data.model.response.drivershift.DriverWithShift
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver
import com.dev.taxi_inqar.data.model.response.locationdriver.LocationDriver
import com.dev.taxi_inqar.data.model.response.mydrivers.MyDriver
import com.dev.taxi_inqar.data.model.response.reviews.Review
import io.reactivex.Single
import retrofit2.Response

/**
 * The only state is the ApiService passed to the constructor.
 */
class MyDriversImpl (private val apiService: ApiService): MyDriversRepository{
    override fun getDriverShiftInfo(): Single<Response<DriverWithShift>> = apiService.getDriverShiftInfo()
    override fun getDriverBalance(driverId: Int): Single<Response<Balance>> = apiService.getDriverBalance(driverId = driverId)

    override fun getDriverLocation(driver_user_id: Int): Single<Response<LocationDriver>> = apiService.getDriverLocation(driver_user_id = driver_user_id)

    /**
     * latitude and longitude are forwarded as Double values with no rounding or range check here.
     */
    override fun sendDriverLocation(
        location_id: Int,
        latitude: Double,
        longitude: Double
    ): Single<Response<LocationDriver>> =
        apiService.sendDriverLocation(location_id = location_id, latitude = latitude, longitude = longitude)

    override fun getMyDrivers(userId: Int): Single<Response<List<MyDriver>>> = apiService.getMyDrivers(userId = userId)

    /**
     * The arguments are named, so passing expand before driverId in the call does not swap them.
     */
    override fun getDriverById(driverId: Int, expand: String): Single<Response<Driver>> {
        return  apiService.getDriverById(expand = expand, driverId = driverId)
    }

    override fun getCarModel(modelId: Int): Single<Response<List<CarBrand>>> {
        return  apiService.getCarModel(modelId = modelId)
    }
    /**
     * No user id is taken, so which reviews come back is decided entirely by ApiService. expand is
     * the only input.
     */
    override fun getDriverReviews(expand: String): Single<Response<List<Review>>> {
        return  apiService.getDriverReviews(expand = expand)
    }

    override fun getPassengerReviews(expand: String): Single<Response<List<Review>>>  = apiService.getPassengerReviews(expand = expand)

}
