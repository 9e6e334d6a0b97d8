/*
 * Declares the driver-related calls that MyDriversImpl fulfils through ApiService: shift info,
 * balance, reading and sending a location, a user's drivers, one driver with its car model, and
 * reviews. Each call returns a Single<Response<...>>, so callers see the HTTP status and a body
 * that may be null.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.response.balance.Balance
import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand
import com.dev.taxi_inqar.data.model.response.drivershift.DriverWithShift
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver
import com.dev.taxi_inqar.data.model.response.locationdriver.LocationDriver
import com.dev.taxi_inqar.data.model.response.mydrivers.MyDriver
import com.dev.taxi_inqar.data.model.response.reviews.Review
import io.reactivex.Single
import retrofit2.Response

interface MyDriversRepository {
    fun getDriverShiftInfo(): Single<Response<DriverWithShift>>
     fun getDriverBalance(driverId: Int): Single<Response<Balance>>
     fun getDriverLocation(driver_user_id:Int): Single<Response<LocationDriver>>
     /**
      * Returns LocationDriver, the same type that getDriverLocation reads, and takes raw Double
      * coordinates.
      */
     fun sendDriverLocation(
        location_id: Int,
        latitude: Double,
        longitude: Double): Single<Response<LocationDriver>>
    fun getMyDrivers(userId: Int): Single<Response<List<MyDriver>>>
    fun getDriverById(driverId: Int,expand:String): Single<Response<Driver>>
    fun getCarModel(modelId: Int): Single<Response<List<CarBrand>>>
    fun getDriverReviews(expand:String): Single<Response<List<Review>>>
    fun getPassengerReviews(expand:String): Single<Response<List<Review>>>

}
