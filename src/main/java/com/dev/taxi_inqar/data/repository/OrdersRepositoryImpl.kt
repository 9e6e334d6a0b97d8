/*
 * Forwards every order, shift, balance, advert, review and courier request straight to ApiService
 * and returns the Single it gets back. It adds no caching, retries, mapping or threading. Each
 * method passes its arguments by position and unchanged, so the argument order here must match the
 * ApiService method exactly; swapping two String or two Int parameters still compiles but sends
 * the wrong values. Results stay wrapped in retrofit Response, so callers must check the HTTP
 * status and a possibly null body themselves.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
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

/**
 * The ApiService comes in through the constructor and is the only state, so one instance can serve
 * every call, and a fake service can be passed in for tests.
 */
class OrdersRepositoryImpl(
    private val apiService: ApiService
) : OrdersRepository {
    override fun checkBalance(id: String, type: String): Single<Response<CheckBalance>> {
        return apiService.checkBalance(id, type)
    }

    override fun switchShift(): Single<Response<SwitchShift>> {
        return apiService.switchShift()
    }

    /**
     * Reject and accept both take two String ids in order_id, driver_id order; swapping them still
     * compiles because both are String.
     */
    override fun passengerRejectCertainDriver(
        order_id: String,
        driver_id: String
    ): Single<Response<Any>> {
        return apiService.passengerRejectCertainDriver(order_id, driver_id)
    }

    override fun passengerAcceptCertainDriver(
        order_id: String,
        driver_id: String
    ): Single<Response<Any>> {
        return apiService.passengerAcceptCertainDriver(order_id, driver_id)
    }

    /**
     * Returns the list of driver price offers for one order; an empty list and a null body are
     * separate outcomes that the caller must handle.
     */
    override fun getMultiPrices(order_id: String): Single<Response<List<DriversNewOffersPriceItem>>> {
        return apiService.getMultiPrices(order_id)
    }

    override fun getActiveMixedOrders(): Single<Response<ActiveMixedOrders>> {
        return apiService.getActiveMixedOrders()
    }

    override fun getMixedOrders(): Single<Response<MixedResponse>> {
        return apiService.getMixedOrders()
    }

    /**
     * Takes the same six arguments as createOrder but calls a separate service method, so courier
     * orders and regular orders reach the server through different calls.
     */
    override fun createCourierOrder(
        location_from: String,
        location_to: String,
        price: Int,
        comment: String,
        coordinates_from: String,
        coordinates_to: String
    ): Single<Response<CourierCreateResponse>> {
        return apiService.createCourierOrder(
            location_from,
            location_to,
            price,
            comment,
            coordinates_from,
            coordinates_to
        )
    }

    override fun getRideWithoutComment(): Single<Response<NoReview>> {
        return apiService.getRideWithoutComment()
    }

    /**
     * Here order_id is an Int, while the accept and reject calls above take it as a String, so
     * callers convert it depending on the method.
     */
    override fun driverDeclineHisOffer(order_id: Int): Single<Response<Any>> {
        return apiService.driverDeclineHisOffer(order_id)
    }

    override fun doneCorporateOrder(corp_ride_id: Int): Single<Response<Any>> {
        return apiService.doneCorporateOrder(corp_ride_id)

    }

    override fun getCorporateOrder(id: Int): Single<Response<List<CorporateOrder>>> {
        return apiService.getCorporateOrder(id)
    }

    override fun createCorporateOrder(
        location_from: String,
        location_to: String
    ): Single<Response<CorporateOrder>> {
        return apiService.createCorporateOrder(location_from, location_to)
    }

    override fun modeSwitch(): Single<Response<OnShift>> {
        return apiService.modeSwitch()
    }

    override fun clickAdvert(id: Int): Single<Response<Boolean>> {
        return apiService.clickAdvert(id)
    }

    override fun getAdvert(): Single<Response<Advert>> {
        return apiService.getAdvert()

    }

    /**
     * The expand string is forwarded without change or validation, as in getActivePassengerOrder,
     * getOrders and getCurrentOrderDriver.
     */
    override fun getActiveDriverOrder(expand: String): Single<Response<List<ActiveDriverOrder>>> {
        return apiService.getActiveDriverOrder(expand)
    }

    override fun getActivePassengerOrder(expand: String): Single<Response<List<ActivePassengerOrder>>> {
        return apiService.getActivePassengerOrder(expand)
    }

    override fun sendComplaint(order_id: Int, reason: String): Single<Response<Any>> {
        return apiService.sendComplaint(order_id, reason)
    }

    override fun sendArriveTime(order_id: Int, time: Int): Single<Response<OrdersResponse>> {
        return apiService.sendArriveTime(order_id, time)
    }

    override fun generateRandomOrder(): Single<Response<OrderCreateResponse>> {
        return apiService.generateRandomOrder()
    }

    /**
     * This call and the next four, through passengerDeclinePriceNew, each take only an order id
     * and all return OrdersResponse. They differ only in which ApiService method they invoke.
     */
    override fun orderCanceledNew(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.orderCanceledNew(order_id)
    }

    override fun orderCompletedNew(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.orderCompletedNew(order_id)
    }

    override fun passengerReadyNew(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.passengerReadyNew(order_id)
    }

    override fun driverWaitNew(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.driverWaitNew(order_id)
    }

    override fun passengerDeclinePriceNew(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.passengerDeclinePriceNew(order_id)
    }

    override fun getAddOptions(): Single<Response<List<AddOption>>> {
        return apiService.getAddOptions()
    }

    /**
     * status is a plain Int passed as given, as is the status in changeOrderStatus below; this
     * class defines no allowed values.
     */
    override fun getOrders(status: Int, expand: String): Single<Response<List<OrdersResponse>>> {
        return apiService.getOrders(status, expand)
    }

    override fun changeOrderStatus(id: Int, status: Int): Single<Response<OrderCreateResponse>> {
        return apiService.changeOrderStatus(id, status)
    }

    override fun passengerChangePrice(id: Int, price: Int): Single<Response<ChangePrice>> {
        return apiService.passengerChangePrice(id, price)
    }

    override fun passengerChangeAddress(
        id: Int,
        location_from: String,
        location_to: String
    ): Single<Response<Any>> {
        return apiService.passengerChangeAddress(id, location_from, location_to)
    }

    override fun passengerDeleteOptions(id: Int, option_id: Int): Single<Response<Any>> {
        return apiService.passengerDeleteOptions(id, option_id)
    }

    override fun passengerChangeAddOptions(id: Int, options: String): Single<Response<Any>> {
        return apiService.passengerChangeAddOptions(id, options)
    }

    /**
     * This method and the next two call ApiService members with different names,
     * passengerAcceptPriceNew, driverGetOrderNew and driverOfferPriceNew. Searching ApiService for
     * the repository name will not find them.
     */
    override fun passengerAcceptPrice(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.passengerAcceptPriceNew(order_id)
    }

    override fun driverGetOrder(order_id: Int): Single<Response<OrdersResponse>> {
        return apiService.driverGetOrderNew(order_id)
    }

    override fun offerPriceByDriver(orderId: Int, price: Int): Single<Response<DriverOfferPrice>> {
        return apiService.driverOfferPriceNew(orderId, price)
    }

    override fun getHistoryOrdersPassenger(): Single<Response<List<OrdersResponse>>> {
        return apiService.getHistoryOrdersPassenger()
    }

    /**
     * Calls apiService.newOrder rather than a service method named createOrder.
     */
    override fun createOrder(
        location_from: String,
        location_to: String,
        price: Int,
        comment: String,
        coordinates_from: String,
        coordinates_to: String
    ): Single<Response<OrderCreateResponse>> {
        return apiService.newOrder(
            location_from,
            location_to,
            price,
            comment,
            coordinates_from,
            coordinates_to
        )
    }

    /**
     * text and type are forwarded as raw strings, with no restriction on which type values are
     * sent.
     */
    override fun customPush(
        orderId: Int,
        text: String,
        type: String
    ): Single<Response<Any>> {
        return apiService.customPush(orderId, text, type)
    }

    /**
     * passengerRateTrip and driverRateTrip mirror each other: the passenger rates the driver and
     * the driver rates the passenger. Neither rating is range-checked here.
     */
    override fun passengerRateTrip(
        id: Int,
        rating_driver: Int,
        comment_for_driver: String
    ): Single<Response<Any>> {
        return apiService.passengerRateTrip(id, rating_driver, comment_for_driver)
    }

    override fun driverRateTrip(
        id: Int,
        rating_passenger: Int,
        comment_for_passenger: String
    ): Single<Response<Any>> {
        return apiService.driverRateTrip(id, rating_passenger, comment_for_passenger)
    }

    /**
     * Returns a list of reviews for the given id, which may be empty.
     */
    override fun getReviewId(id: Int): Single<Response<List<GetReviewResponse>>> {
        return apiService.getReviewId(id)
    }

    /**
     * The names follow who is acting, not who is rated. updateReviewForDriver carries
     * rating_for_passenger, and updateReviewForPassenger carries rating_for_driver.
     */
    override fun updateReviewForDriver(
        reviewId: Int,
        rating_for_passenger: Int,
        comment_for_passenger: String
    ): Single<Response<Any>> {
        return apiService.updateReviewForDriver(
            reviewId,
            rating_for_passenger,
            comment_for_passenger
        )
    }

    override fun updateReviewForPassenger(
        reviewId: Int,
        rating_for_driver: Int,
        comment_for_driver: String
    ): Single<Response<Any>> {
        return apiService.updateReviewForPassenger(
            reviewId,
            rating_for_driver,
            comment_for_driver
        )
    }

    override fun createCancelReason(
        orderId: Int,
        text: String,
    ): Single<Response<Any>> {
        return apiService.createCancelReason(orderId, text)
    }

    override fun getHistoryOrdersDrivers(): Single<Response<List<OrdersResponse>>> {
        return apiService.getHistoryOrdersDrivers()
    }

    /**
     * getCurrentOrder and getCurrentOrderDriver both fetch one order by id as OrdersResponse; only
     * the driver variant takes an expand string.
     */
    override fun getCurrentOrder(orderId: Int): Single<Response<OrdersResponse>> {
        return apiService.getCurrentOrder(orderId)
    }

    override fun getCurrentOrderDriver(
        orderId: Int,
        expand: String
    ): Single<Response<OrdersResponse>> {
        return apiService.getCurrentOrderDriver(orderId, expand)
    }
}
