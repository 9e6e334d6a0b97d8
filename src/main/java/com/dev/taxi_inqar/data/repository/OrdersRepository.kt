/*
 * Declares the city order calls a client makes. These cover creating passenger, courier and
 * corporate orders; reading active, current and past orders; price offers and changes; ratings and
 * reviews; adverts; shift switching; complaints; and push messages. Every method returns a
 * Single<Response<...>>, so callers get the HTTP status and a possibly null body and must check
 * both. The group after the offer price comment covers arrival time, waiting, readiness, price
 * acceptance or decline, completion and cancellation. Several of those methods return an
 * OrdersResponse, and others return Any.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.response.active_mixed.ActiveMixedOrders
import com.dev.taxi_inqar.data.model.response.activecity.ActivePassengerOrder
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.data.model.response.advert.Advert
import com.dev.taxi_inqar.data.model.response.change_price.ChangePrice
import com.dev.taxi_inqar.data.model.response.check_balance.CheckBalance
import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder
import com.dev.taxi_inqar.data.model.response.courier_response.CourierCreateResponse
import com.dev.taxi_inqar.data.model.response.driver_offer_price.DriverOfferPrice
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponse
import com.dev.taxi_inqar.data.model.response.no_review.NoReview
import com.dev.taxi_inqar.data.model.response.onshift.OnShift
import com.dev.taxi_inqar.data.model.response.ordercreate.OrderCreateResponse
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.data.model.response.review.GetReviewResponse
import com.dev.taxi_inqar.data.model.response.switch_shift.SwitchShift
import io.reactivex.Single
import retrofit2.Response
import unnamed.ActiveDriverOrder

interface OrdersRepository {
    /**
     * Coordinates are plain Strings, so their format is whatever the implementation sends on. The
     * parameters match createCourierOrder exactly, but the two return different response types.
     */
    fun createOrder(
    location_from: String,
    location_to: String,
    price: Int,
    comment: String,
    coordinates_from: String,
    coordinates_to: String,
    ): Single<Response<OrderCreateResponse>>
    fun createCourierOrder(
        location_from: String,
        location_to: String,
        price: Int,
        comment: String,
        coordinates_from: String,
        coordinates_to: String,
    ): Single<Response<CourierCreateResponse>>
    fun generateRandomOrder(): Single<Response<OrderCreateResponse>>
    fun createCancelReason(orderId:Int,text: String): Single<Response<Any>>
    /**
     * status is an Int filter and expand a String passed alongside it. The result is a list that
     * may be empty.
     */
    fun getOrders(status: Int,expand: String): Single<Response<List<OrdersResponse>>>
    /**
     * order_id is a String here, although most other order ids in this interface are Int.
     */
    fun getMultiPrices(order_id: String): Single<Response<List<DriversNewOffersPriceItem>>>
    fun getActiveDriverOrder(expand: String): Single<Response<List<ActiveDriverOrder>>>
    fun getActivePassengerOrder(expand: String): Single<Response<List<ActivePassengerOrder>>>
    /**
     * The driver variant takes expand, while getCurrentOrder below takes only the order id.
     */
    fun  getCurrentOrderDriver(orderId:Int,expand: String): Single<Response<OrdersResponse>>
    fun  getCurrentOrder(orderId:Int): Single<Response<OrdersResponse>>
    fun  getHistoryOrdersPassenger(): Single<Response<List<OrdersResponse>>>
    fun  getHistoryOrdersDrivers(): Single<Response<List<OrdersResponse>>>
     fun  getAdvert(): Single<Response<Advert>>
     /**
      * Returns a typed Boolean body rather than Any.
      */
     fun  clickAdvert(id: Int): Single<Response<Boolean>>
     fun  modeSwitch(): Single<Response<OnShift>>
     fun  getRideWithoutComment(): Single<Response<NoReview>>
     fun  customPush(orderId:Int,text:String,type:String): Single<Response<Any>>
     /**
      * id is a String and type selects the check. Both are passed through without checks here.
      */
     fun  checkBalance(id: String,type:String): Single<Response<CheckBalance>>
     fun  passengerRateTrip(id: Int,rating_driver: Int,comment_for_driver: String): Single<Response<Any>>
     /**
      * The defaults are 0 and "". An implementation receives exactly these values when the caller
      * leaves out a rating or comment, so it cannot tell an omitted value from an explicit 0 or
      * "".
      */
     fun  updateReviewForDriver(reviewId: Int,rating_for_passenger:Int = 0,comment_for_passenger:String = ""): Single<Response<Any>>
     fun  updateReviewForPassenger(reviewId: Int, rating_for_driver:Int = 0, comment_for_driver:String = ""): Single<Response<Any>>
     /**
      * Parameter names differ from passengerRateTrip's (rating_passenger against rating_driver),
      * so callers must pick the method that matches their role.
      */
     fun  driverRateTrip(id: Int,rating_passenger: Int,comment_for_passenger: String): Single<Response<Any>>
     fun  getReviewId(id: Int): Single<Response<List<GetReviewResponse>>>
     /**
      * Takes an explicit status and returns OrderCreateResponse, the same type as createOrder.
      */
     fun  changeOrderStatus(id: Int,status: Int): Single<Response<OrderCreateResponse>>
     fun  getCorporateOrder(id:  Int): Single<Response<List<CorporateOrder>>>
     /**
      * Takes only the two location strings: unlike createOrder, it has no price, comment or
      * coordinates.
      */
     fun  createCorporateOrder(location_from:String,location_to:String): Single<Response<CorporateOrder>>
     fun  doneCorporateOrder(corp_ride_id: Int): Single<Response<Any>>
     fun  sendComplaint(order_id: Int,reason: String): Single<Response<Any>>


    /*New offer price*/
    fun  sendArriveTime(order_id: Int,time: Int): Single<Response<OrdersResponse>>
    fun  driverWaitNew(order_id: Int): Single<Response<OrdersResponse>>
    fun  passengerReadyNew(order_id: Int): Single<Response<OrdersResponse>>
    fun  orderCompletedNew(order_id: Int): Single<Response<OrdersResponse>>
    /**
     * Takes a userId and a price but no order id.
     */
    fun  offerPriceByDriver(userId: Int,price: Int): Single<Response<DriverOfferPrice>>
    fun  switchShift(): Single<Response<SwitchShift>>
    fun  getMixedOrders(): Single<Response<MixedResponse>>
    fun  getAddOptions(): Single<Response<List<AddOption>>>
    /**
     * The result is a typed ChangePrice, whereas the option changes below return Any.
     */
    fun  passengerChangePrice(id: Int,price: Int): Single<Response<ChangePrice>>
    /**
     * options is a single String, while passengerDeleteOptions removes one option by its Int
     * option_id.
     */
    fun  passengerChangeAddOptions(id: Int,options: String): Single<Response<Any>>
    fun  passengerDeleteOptions(id: Int,option_id: Int): Single<Response<Any>>
    // Active mixed orders
    fun getActiveMixedOrders(): Single<Response<ActiveMixedOrders>>
    // Passenger change address
    fun passengerChangeAddress(id: Int, location_from: String, location_to: String): Single<Response<Any>>
    // Driver get single order
    fun driverGetOrder(order_id: Int): Single<Response<OrdersResponse>>
    // Passenger accepts price
    fun passengerAcceptPrice(order_id: Int): Single<Response<OrdersResponse>>
    // Passenger declines price
    fun passengerDeclinePriceNew(order_id: Int): Single<Response<OrdersResponse>>
    // Order cancelled
    fun orderCanceledNew(order_id: Int): Single<Response<OrdersResponse>>
    // Driver declines their offer
    fun driverDeclineHisOffer(order_id: Int): Single<Response<Any>>
    // Passenger accepts certain driver
    fun passengerAcceptCertainDriver(order_id: String, driver_id: String): Single<Response<Any>>
    // Passenger rejects certain driver
    fun passengerRejectCertainDriver(order_id: String, driver_id: String): Single<Response<Any>>
}
