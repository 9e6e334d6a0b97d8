/*
 * Declares the intercity ride calls used by passengers and drivers, covering searching, creating,
 * completing and cancelling rides, history, reviews and companions. It also supplies
 * IntercityRepositoryImpl, which forwards each call to ApiService and returns ApiService's Single
 * unchanged. The implementation keeps no state besides the ApiService reference, so nothing is
 * cached between calls. Every result is wrapped in a retrofit2 Response, so the caller receives
 * the HTTP status and a possibly null body and must check both. Some methods rename their
 * parameters on the way to ApiService, because the two layers name the same values differently.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.request_body.CreateIntercityRequest
import com.dev.taxi_inqar.data.model.response.activeintercity.driver.ActiveRideDriver
import com.dev.taxi_inqar.data.model.response.activeintercity.passenger.ActivePassengerRide
import com.dev.taxi_inqar.data.model.response.intercity.calltodriver.CallToDriver
import com.dev.taxi_inqar.data.model.response.intercity.completeride.PassCompleteRide
import com.dev.taxi_inqar.data.model.response.intercity.current_order.CurrentRide
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistory
import com.dev.taxi_inqar.data.model.response.intercity.historydriverintercity.IntercityHistoryDriver
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.data.model.response.intercity.ridecompanions.RideCompanions
import com.dev.taxi_inqar.data.model.response.review_of_driver_ride.DriverRideReview
import com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist.DriversRidesList
import com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride.UserActiveRide
import com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory.UserHistoryIntecity
import io.reactivex.Single
import retrofit2.Response

interface IntercityRepository {
    /**
     * Searches for rides offered by drivers between two locations on a date. All three values
     * reach ApiService as raw strings, and nothing here parses or checks them.
     */
    fun getDriversRideList(location_from: String,location_to: String, date:String): Single<Response<DriversRidesList>>
    /**
     * The ride id is a String here and reaches ApiService as orderId. The body type is Any, so no
     * typed result is offered to callers.
     */
    fun doneUserIntercityRide(id:String): Single<Response<Any>>
    fun cancelUserIntercityRide(id:String): Single<Response<Any>>
    /**
     * The whole CreateIntercityRequest is forwarded unchanged, and nothing here fills in or checks
     * its fields.
     */
    fun createUserIntercityRide(createIntercityRequest: CreateIntercityRequest): Single<Response<Any>>
    fun getActiveUserIntercityRide(): Single<Response<UserActiveRide>>
    fun getUserIntercityHistory(): Single<Response<UserHistoryIntecity>>
    fun rideSimpleComplete(ride_id: String): Single<Response<Any>>
    /**
     * The empty-string defaults let callers leave out any filter. Kotlin overrides inherit these
     * defaults and cannot redeclare them, so the implementation uses them too. For example,
     * getIntercityOrdersForDriver(location_from = "A") reaches ApiService with locationTo "" and
     * dateStart "".
     */
    fun getIntercityOrdersForDriver(location_from: String = "",location_to: String = "", date_start:String = ""): Single<Response<List<CreateOrderIntercity>>>
    fun deleteHistoryIntercity(id: String): Single<Response<Any>>
    fun getHistoryIntercity(): Single<Response<IntercityHistory>>
    fun addToHistory(phone: String): Single<Response<Any>>
    /**
     * The passenger variant yields one ActivePassengerRide, but the driver variant below yields a
     * list that may hold several rides or none. In both, expand is passed through untouched.
     */
    fun getActivePassengerRide(expand:String): Single<Response<ActivePassengerRide>>
    fun getActiveDriverRide(expand:String): Single<Response<List<ActiveRideDriver>>>
    /**
     * Passenger completion returns a typed PassCompleteRide, whereas driver completion returns
     * Any.
     */
    fun rideCompletedPassenger(ride:Int): Single<Response<PassCompleteRide>>
    fun rideCompletedDriver(ride:Int): Single<Response<Any>>
    fun rideCancel(ride:Int): Single<Response<Any>>
    fun driverClickGo(ride:Int): Single<Response<Any>>
    fun getPassengerHistoryIntercity(passenger_id:Int): Single<Response<List<IntercityHistoryDriver>>>
    /**
     * status comes first and creator_id second. The implementation passes them to ApiService by
     * position, so this order has to line up with ApiService's parameters.
     */
    fun getDriverHistoryIntercity(status: Int,creator_id:Int): Single<Response<List<IntercityHistoryDriver>>>
    fun getReviewOfDriverRide(rideId: Int,userId:Int): Single<Response<List<DriverRideReview>>>
    fun getCurrentIntercityRide(rideId: Int,expand:String): Single<Response<CurrentRide>>
    /**
     * None of the eleven arguments has a default, so every call must supply all of them. creator
     * and creator_id are separate Int values, and both are forwarded.
     */
    fun createOrderIntercity(
        fio:String,
        creator: Int,
        creator_id:Int,
        location_from: String,
        location_to: String,
        address_from: String,
        address_to: String,
        comment: String,
        price: Int,
        status: Int,
        date: String,):Single<Response<CreateOrderIntercity>>

    /**
     * The caller chooses the status value sent with the order id, and the result is typed as
     * CreateOrderIntercity.
     */
    fun intercityOrderDone(orderId: Int, status: Int): Single<Response<CreateOrderIntercity>>
    /**
     * Takes the same three optional filters as getIntercityOrdersForDriver, with the same
     * inherited empty-string defaults.
     */
    fun getIntercityOrders(location_from: String = "",location_to: String = "", date_start:String = ""): Single<Response<List<CreateOrderIntercity>>>
    fun attachUserToRide(user_id: Int, phone: String): Single<Response<CallToDriver>>
    fun getRideWithPassengers(id: Int, companions:String): Single<Response<List<RideCompanions>>>
    fun getRideWithDriver(id: Int, rideDriver:String): Single<Response<Any>>






    /**
     * Nested rather than inner, so it holds no reference to an enclosing instance. It adds no
     * caching, retry or threading, which leaves scheduling to whoever subscribes.
     */
    class IntercityRepositoryImpl (private val apiService: ApiService): IntercityRepository{
        override fun getDriversRideList(location_from: String,location_to: String, date:String): Single<Response<DriversRidesList>>  =
            apiService.getDriversRideList(address_from = location_from,address_to = location_to, date = date)

        override fun doneUserIntercityRide(id:String): Single<Response<Any>> = apiService.doneUserIntercityRide(orderId = id)

        override fun cancelUserIntercityRide(id:String): Single<Response<Any>> = apiService.cancelUserIntercityRide(orderId = id)

        override fun createUserIntercityRide(createIntercityRequest: CreateIntercityRequest): Single<Response<Any>> = apiService.createUserIntercityRide(createIntercityRequest = createIntercityRequest )

        override fun getActiveUserIntercityRide(): Single<Response<UserActiveRide>> = apiService.getActiveUserIntercityRide()

        override fun getUserIntercityHistory(): Single<Response<UserHistoryIntecity>> = apiService.getUserIntercityHistory()

        override fun rideSimpleComplete(ride_id: String): Single<Response<Any>> = apiService.rideSimpleComplete(ride_id = ride_id)

        override fun getIntercityOrdersForDriver(location_from: String,location_to: String, date_start:String): Single<Response<List<CreateOrderIntercity>>> = apiService.getIntercityOrdersForDriver(locationFrom = location_from,locationTo = location_to, dateStart = date_start)

        override fun deleteHistoryIntercity(id: String): Single<Response<Any>> = apiService.deleteHistoryIntercity(id = id)

        override fun getHistoryIntercity(): Single<Response<IntercityHistory>> = apiService.getHistoryIntercity()

        // phone is passed by position, so it binds to the first parameter of
        // ApiService.addToHistory.
        override fun addToHistory(phone: String): Single<Response<Any>> = apiService.addToHistory(phone)

        override fun getActivePassengerRide(expand: String): Single<Response<ActivePassengerRide>> = apiService.getActivePassengerRide(expand = expand)
        override fun getActiveDriverRide(expand: String): Single<Response<List<ActiveRideDriver>>> = apiService.getActiveDriverRide(expand = expand)

        override fun rideCompletedPassenger(ride: Int): Single<Response<PassCompleteRide>> = apiService.rideCompletedPassenger(ride = ride)

        override fun rideCompletedDriver(ride: Int): Single<Response<Any>> = apiService.rideCompletedDriver(ride = ride)

        override fun rideCancel(ride: Int): Single<Response<Any>> = apiService.rideCancel(ride = ride)

        override fun driverClickGo(ride: Int): Single<Response<Any>> = apiService.driverClickGo(ride = ride)

        override fun getPassengerHistoryIntercity(passenger_id:Int): Single<Response<List<IntercityHistoryDriver>>> = apiService.getPassengerHistoryIntercity(passenger_id = passenger_id)

        // This is a positional call: status and creator_id bind to ApiService's first and second
        // parameters, unlike the named calls around it.
        override fun getDriverHistoryIntercity(status: Int,creator_id:Int): Single<Response<List<IntercityHistoryDriver>>> = apiService.getDriverHistoryIntercity(status, creator_id)

        override fun getReviewOfDriverRide(rideId: Int,userId:Int): Single<Response<List<DriverRideReview>>> = apiService.getReviewOfDriverRide(rideId = rideId,userId = userId)

        override fun getCurrentIntercityRide(rideId: Int,expand:String): Single<Response<CurrentRide>> = apiService.getCurrentIntercityRide(rideId = rideId,expand = expand)

        // Every argument is forwarded by name. Values of the same type, such as the four location
        // and address strings or creator and creator_id, therefore cannot be swapped by a change
        // in ApiService's parameter order.
        override fun createOrderIntercity(
            fio: String,
            creator: Int,
            creator_id:Int,
            location_from: String,
            location_to: String,
            address_from: String,
            address_to: String,
            comment: String,
            price: Int,
            status: Int,
            date: String
        ): Single<Response<CreateOrderIntercity>> = apiService.createOrderIntercity(
            fio = fio,
            creator = creator,
            creator_id = creator_id,
            location_from = location_from,
            location_to = location_to,
            address_from = address_from,
            address_to = address_to,
            comment = comment,
            price = price,
            status = status,
            date = date)

        override fun intercityOrderDone(orderId: Int, status: Int): Single<Response<CreateOrderIntercity>> = apiService.intercityOrderDone(orderId = orderId, status = status)

        // Delegates to apiService.getIntercityDriversOrders, whereas getIntercityOrdersForDriver
        // delegates to apiService.getIntercityOrdersForDriver. These are two separate ApiService
        // methods.
        override fun getIntercityOrders(location_from: String,location_to: String, date_start:String): Single<Response<List<CreateOrderIntercity>>> = apiService.getIntercityDriversOrders(locationFrom = location_from,locationTo = location_to, dateStart = date_start)

        override fun attachUserToRide(user_id: Int, phone: String): Single<Response<CallToDriver>> = apiService.attachUserToRide(user_id = user_id, phone = phone)

        // id and companions go through by name. The response is a list of RideCompanions, whereas
        // getRideWithDriver returns an untyped Any.
        override fun getRideWithPassengers(
            id: Int,
            companions: String
        ): Single<Response<List<RideCompanions>>> = apiService.getRideWithPassengers(id = id, companions = companions)

        override fun getRideWithDriver(id: Int, rideDriver: String): Single<Response<Any>> = apiService.getRideWithDriver(id = id, rideDriver = rideDriver)
    }
}
