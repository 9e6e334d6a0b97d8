package com.dev.taxi_inqar.ui.orders

import androidx.lifecycle.MutableLiveData

import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.data.model.response.active_mixed.ActiveMixedOrders
import com.dev.taxi_inqar.data.model.response.activecity.ActivePassengerOrder
import com.dev.taxi_inqar.data.model.response.advert.Advert
import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand
import com.dev.taxi_inqar.data.model.response.change_price.ChangePrice
import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder
import com.dev.taxi_inqar.data.model.response.driver_offer_price.DriverOfferPrice
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.data.model.response.drivershift.DriverWithShift
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver
import com.dev.taxi_inqar.data.model.response.locationdriver.LocationDriver
import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponse
import com.dev.taxi_inqar.data.model.response.no_review.NoReview
import com.dev.taxi_inqar.data.model.response.ordercreate.OrderCreateResponse
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.data.model.response.review.GetReviewResponse
import com.dev.taxi_inqar.data.model.response.switch_shift.SwitchShift
import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.data.repository.OrdersRepository
import com.dev.taxi_inqar.util.Event
import com.dev.taxi_inqar.util.SingleLiveEvent
import com.dev.taxi_inqar.util.rx.SchedulerProvider

import unnamed.ActiveDriverOrder

/**
 * Holds the order, shift, review and advert requests for the orders screens. Each request method
 * subscribes on the io scheduler, switches to the ui scheduler and writes its success or failure
 * into one LiveData field, so the UI reads results only through these fields.
 */
class OrdersViewModel(
    private val ordersRepository: OrdersRepository,
    private val myDriversRepository: MyDriversRepository,
    private val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * Starts with no value, so observers see nothing until a price is set, unlike the two fields
     * below, which start at 0 and false.
     */
    val myOfferPriceValue = MutableLiveData<OfferPriceEvent>()
    /**
     * postValue defers the write to the main thread, so reading value right after construction
     * returns null until that write runs.
     */
    val myDiscountPriceValue = MutableLiveData<Int>().apply { this.postValue(0) }
    val isDiscountValueDriver = MutableLiveData<Boolean>().apply { this.postValue(false) }

    /**
     * Plain MutableLiveData fields below keep their last value and hand it to every new observer,
     * so a screen that is recreated later receives the last result or error again.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    val responseEventDriver = SingleLiveEvent<ResponseEventDriver>()

    // my orders
    val postCreateOrder = MutableLiveData<OrderCreateResponse>()
    /**
     * Error fields typed Any hold the raw Throwable from the repository call.
     */
    val postCreateError = MutableLiveData<Any>()

    val orders = MutableLiveData<List<OrdersResponse>>()
    /**
     * Shared failure field. getActivePassengerOrder, getOrders, getHistoryOrdersPassenger,
     * passengerChangeAddress, getCarModel, getReviewId and both updateReview calls all write here,
     * so this field alone does not tell an observer which request failed.
     */
    val orderErrors = MutableLiveData<Any>()

    val mixedOrders = MutableLiveData<MixedResponse>()
    val mixedOrdersErrors = MutableLiveData<Any>()

    val createCourierOrderValue = MutableLiveData<Int>()
    val createCourierOrderError = MutableLiveData<Any>()

    val postChangeOrderEvent = MutableLiveData<OrdersResponse>()
    val postChangeEvent = MutableLiveData<Any>()

    /**
     * Shared by the driverGetOrder, getDriverById and offerPriceByDriver failures.
     */
    val postDriverGetError = MutableLiveData<Any>()
    val postDriverGetAccesError = MutableLiveData<Any>()
    val driverNoBalanceForOrderError = MutableLiveData<Any>()
    val driverShiftFinishedError = MutableLiveData<Any>()
    val postDriverArriveEvent = MutableLiveData<Any>()
    val postDriverArriveError = MutableLiveData<Any>()
    val sendTimeValue = MutableLiveData<Any>()
    val sendTimeValueError = MutableLiveData<Any>()
    val postOrderDoneEvent = MutableLiveData<Any>()
    val postOrderDoneError = MutableLiveData<Any>()
    val postPassengerCancelOrderEvent = MutableLiveData<Any>()
    val postPassengerCancelOrderError = MutableLiveData<Any>()
    val postDriverCancelOrderError = MutableLiveData<Any>()
    val passengerChangePriceEvent = MutableLiveData<ChangePrice>()
    val passengerChangePriceError = MutableLiveData<Any>()
    val passengerAcceptPriceEvent = MutableLiveData<Any>()
    val passengerChangeAddressEvent = MutableLiveData<Any>()

    val passengerOrderDonePost = MutableLiveData<Any>()
    val passengerOrderDoneError = MutableLiveData<Any>()
    val passengerCancelWithoutDriverValue = MutableLiveData<Any>()
    val passengerCancelWithoutDriverError = MutableLiveData<Any>()
    val passengerChangeStatusToPassengerExitError = MutableLiveData<Any>()

    val postOfferPriceEvent = MutableLiveData<DriverOfferPrice>()
    val postHistoryOrdersEvent = MutableLiveData<List<OrdersResponse>>()
    val postHistoryOrdersDriver = MutableLiveData<List<OrdersResponse>>()
    val postHistoryOrdersDriverNull = MutableLiveData<Boolean>()
    val postGetDriverById = MutableLiveData<Driver>()
    val postDriverForArriveDialog = MutableLiveData<Driver>()

    val postReason = MutableLiveData<String>()
    val postCarModel = MutableLiveData<List<CarBrand>>()
    val postGetDriverByIdForPrice = MutableLiveData<Driver>()

    private val postPassengerArrive = MutableLiveData<Any>()

    val postPassengerDeclinePrice = MutableLiveData<Any>()
    val postPassengerDeclinePriceError = MutableLiveData<Any>()
    val postDriverAlreadyDeclineOfferError = MutableLiveData<Any>()

    val postReviewIdPassenger = MutableLiveData<List<GetReviewResponse>>()
    val postReviewIdPassengerError = MutableLiveData<Any>()
    val postReviewId = MutableLiveData<List<GetReviewResponse>>()
    val postDriverReviewDone = MutableLiveData<Any>()
    val postPassengerReviewDone = MutableLiveData<Any>()
    val postPassengerReason = MutableLiveData<Any>()
    val postPassengerReasonError = MutableLiveData<Any>()
    val postDriverLocationValue = MutableLiveData<LocationDriver>()

    val complaintValue = MutableLiveData<Any>()
    val complaintValueError = MutableLiveData<Any>()

    // location vars
    val userOrderName = MutableLiveData<String>().apply { this.postValue("") }
    val fragmentSwitchTitle = MutableLiveData<String>()
    /**
     * setValue writes at once instead of posting, so this ViewModel has to be constructed on the
     * main thread, where LiveData allows setValue.
     */
    val isMapZoom = MutableLiveData<Boolean>().apply { setValue(true) }

    // statuses
    private val STATUS_ACTIVE = 1
    private val STATUS_WAIT_VERIFICATION = 2
    private val STATUS_FEEDBACK = 3
    private val STATUS_BLOCK = 5
    private val STATUS_PASSENGER = 6
    private val STATUS_PROCESS = 7
    private var STATUS_DELETED = 0
    private val STATUS_NO_ANSWER = 8

    /**
     * Every flag defaults to false and reason to an empty string, so a sender sets only the flags
     * that apply. error stays null unless a message is given.
     */
    data class ResponseEvent(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null,
        val connectionTimeout: Boolean = false,
        val isNull: Boolean = false,
        val isAccessError: Boolean = false,
        val isWaitVerification: Boolean = false,
        val isFeedback: Boolean = false,
        val isPassenger: Boolean = false,
        val isBlocked: Boolean = false,
        val isDeleted: Boolean = false,
        val isProcessing: Boolean = false,
        val reason: String = ""
    )

    data class ResponseEventDriver(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null,
        val connectionTimeout: Boolean = false
    )

    /**
     * Both amounts default to 0, so OfferPriceEvent(price = 500) carries a discountPrice of 0.
     */
    data class OfferPriceEvent(
        val price: Int = 0,
        val discountPrice: Int = 0
    )

    val activePassengerOrder = MutableLiveData<ActivePassengerOrder>()
    val advertValue = MutableLiveData<Advert>()
    val advertValueError = MutableLiveData<Any>()
    val activeDriverOrder = MutableLiveData<ActiveDriverOrder>()
    /**
     * The Throwable is wrapped in Event here, unlike most error fields in this class, which hold
     * it bare.
     */
    val activeDriverOrderError = MutableLiveData<Event<Any>>()

    val switchShiftValue = MutableLiveData<SwitchShift>()
    val switchShiftError = MutableLiveData<Any>()
    /**
     * checkBalance writes only checkBalanceValue and checkBalanceRequestError.
     */
    val checkBalanceValue = MutableLiveData<Event<String>>()
    val checkBalanceShiftError = MutableLiveData<Event<String>>()
    val checkBalanceLimitError = MutableLiveData<Event<String>>()
    val checkBalanceError = MutableLiveData<Event<String>>()
    val checkBalanceRequestError = MutableLiveData<Event<String>>()
    val switchShiftErrorBalance = SingleLiveEvent<Any>()
    val switchShiftFinishedError = SingleLiveEvent<Any>()

    val corporateActiveOrderValue = MutableLiveData<CorporateOrder>()
    val corporateActiveOrderValueError = MutableLiveData<Any>()
    /**
     * Both getCorporateOrder and createCorporateOrder write here on success. Their failures go to
     * separate fields: corporateOrderValueError and corporateOrderValueCreateError.
     */
    val corporateOrderValue = MutableLiveData<CorporateOrder>()
    val corporateOrderValueError = MutableLiveData<Any>()
    val corporateOrderValueCreateError = MutableLiveData<Any>()
    val corporateOrderDoneValue = MutableLiveData<Any>()
    val corporateOrderDoneValueError = MutableLiveData<Any>()

    val driverDeclineHisOfferValue = MutableLiveData<Any>()
    val driverDeclineHisOfferError = MutableLiveData<Any>()

    val rideWithoutComment = MutableLiveData<NoReview>()
    val rideWithoutCommentNotFound = MutableLiveData<Any>()

    val connectionOnline = MutableLiveData<Any>()
    val activeMixedValue = MutableLiveData<ActiveMixedOrders>()
    val activeMixedError = MutableLiveData<String>()

    var multiPricesValue = MutableLiveData<List<DriversNewOffersPriceItem>>()
    val multiPricesValueNull = MutableLiveData<Any>()

    val passengerAcceptCertainDriverValue = MutableLiveData<Any>()
    val passengerAcceptCertainDriverError = MutableLiveData<Any>()

    val passengerRejectCertainDriverValue = MutableLiveData<Any>()
    val passengerRejectCertainDriverError = MutableLiveData<Any>()

    val newEventForDriverOffers = MutableLiveData<Any>()

    val driverShiftInfoValue = MutableLiveData<DriverWithShift>()
    val driverShiftInfoError = MutableLiveData<String>()

    /**
     * observeOn(scheduler.ui()) has to come before subscribe, because the handlers assign value,
     * which is setValue and is only allowed on the main thread. A failure with no message writes
     * null into driverShiftInfoError.
     */
    fun getDriverShiftInfo() = launch { ordersRepository.getDriverShiftInfo().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ driverShiftInfoValue.value = it }, { driverShiftInfoError.value = it.message }) }
    fun passengerRejectCertainDriver(order_id: String, driver_id: String) = launch { ordersRepository.passengerRejectCertainDriver(order_id, driver_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerRejectCertainDriverValue.value = it }, { passengerRejectCertainDriverError.value = it }) }
    fun passengerAcceptCertainDriver(order_id: String, driver_id: String) = launch { ordersRepository.passengerAcceptCertainDriver(order_id, driver_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerAcceptCertainDriverValue.value = it }, { passengerAcceptCertainDriverError.value = it }) }
    /**
     * A failure with no message writes null into activeMixedError.
     */
    fun getActiveMixedOrders() = launch { ordersRepository.getActiveMixedOrders().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ activeMixedValue.value = it }, { activeMixedError.value = it.message }) }
    /**
     * Any failure, whatever its cause, goes to rideWithoutCommentNotFound.
     */
    fun getRideWithoutComment_2() = launch { ordersRepository.getRideWithoutComment().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ rideWithoutComment.value = it }, { rideWithoutCommentNotFound.value = it }) }
    fun driverDeclineHisOffer(order_id: Int) = launch { ordersRepository.driverDeclineHisOffer(order_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ driverDeclineHisOfferValue.value = it }, { driverDeclineHisOfferError.value = it }) }
    fun doneCorporateOrder(corp_ride_id: Int) = launch { ordersRepository.doneCorporateOrder(corp_ride_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ corporateOrderDoneValue.value = it }, { corporateOrderDoneValueError.value = it }) }
    fun getCorporateOrder(id: Int) = launch { ordersRepository.getCorporateOrder(id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ corporateOrderValue.value = it }, { corporateOrderValueError.value = it }) }
    /**
     * A created corporate order arrives in the same field as one fetched by getCorporateOrder.
     */
    fun createCorporateOrder(location_from: String, location_to: String) = launch { ordersRepository.createCorporateOrder(location_from, location_to).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ corporateOrderValue.value = it }, { corporateOrderValueCreateError.value = it }) }
    fun switchShift() = launch { ordersRepository.switchShift().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ switchShiftValue.value = it }, { switchShiftError.value = it }) }
    /**
     * A null error message becomes an empty string, so the Event always carries a String.
     */
    fun checkBalance(id: String, type: String) = launch { ordersRepository.checkBalance(id, type).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ checkBalanceValue.value = Event(it) }, { checkBalanceRequestError.value = Event(it.message ?: "") }) }
    fun getActiveDriverOrder(expand: String) = launch { ordersRepository.getActiveDriverOrder(expand).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ activeDriverOrder.value = it }, { activeDriverOrderError.value = Event<Any>(it) }) }
    /**
     * The success result is dropped and only failures are reported. They share advertValueError
     * with getAdvert.
     */
    fun clickAdvert(id: Int) = launch { ordersRepository.clickAdvert(id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ }, { advertValueError.value = it }) }
    fun getAdvert() = launch { ordersRepository.getAdvert().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ advertValue.value = it }, { advertValueError.value = it }) }
    fun getActivePassengerOrder(expand: String) = launch { ordersRepository.getActivePassengerOrder(expand).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ activePassengerOrder.value = it }, { orderErrors.value = it }) }
    fun sendComplaint(orderId: Int, reason: String) = launch { ordersRepository.sendComplaint(orderId, reason).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ complaintValue.value = it }, { complaintValueError.value = it }) }
    /**
     * A failure writes to no field, so observers of postDriverLocationValue keep the last location
     * they received.
     */
    fun getDriverLocation(driver_user_id: Int) = launch { ordersRepository.getDriverLocation(driver_user_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postDriverLocationValue.value = it }, { }) }
    fun getOrders(status: Int, expand: String) = launch { ordersRepository.getOrders(status, expand).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ orders.value = it }, { orderErrors.value = it }) }
    fun getMixedOrders_2() = launch { ordersRepository.getMixedOrders().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ mixedOrders.value = it }, { mixedOrdersErrors.value = it }) }
    fun getHistoryOrdersPassenger() = launch { ordersRepository.getHistoryOrdersPassenger().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postHistoryOrdersEvent.value = it }, { orderErrors.value = it }) }
    /**
     * Every failure, whatever its cause, sets the flag to true, and the Throwable itself is
     * dropped.
     */
    fun getHistoryOrdersDrivers() = launch { ordersRepository.getHistoryOrdersDrivers().subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postHistoryOrdersDriver.value = it }, { postHistoryOrdersDriverNull.value = true }) }
    fun createCourierOrder(locationFrom: String, locationTo: String, price: Int, comment: String, coordinates_from: String, coordinates_to: String) = launch { ordersRepository.createCourierOrder(locationFrom, locationTo, price, comment, coordinates_from, coordinates_to).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ createCourierOrderValue.value = it }, { createCourierOrderError.value = it }) }
    fun createOrder(locationFrom: String, locationTo: String, price: Int, comment: String, coordinates_from: String, coordinates_to: String) = launch { ordersRepository.createOrder(locationFrom, locationTo, price, comment, coordinates_from, coordinates_to).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postCreateOrder.value = it }, { postCreateError.value = it }) }
    fun driverGetOrder(orderId: Int) = launch { ordersRepository.driverGetOrder(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postChangeOrderEvent.value = it }, { postDriverGetError.value = it }) }
    fun passengerOrderDone(orderId: Int) = launch { ordersRepository.passengerOrderDone(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerOrderDonePost.value = it }, { passengerOrderDoneError.value = it }) }
    fun passengerChangeOrderStatusToPassengerExit(orderId: Int) = launch { ordersRepository.passengerChangeOrderStatusToPassengerExit(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postPassengerArrive.value = it }, { passengerChangeStatusToPassengerExitError.value = it }) }
    fun passengerCancelOrderWithoutDriver(orderId: Int) = launch { ordersRepository.passengerCancelOrderWithoutDriver(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerCancelWithoutDriverValue.value = it }, { passengerCancelWithoutDriverError.value = it }) }
    /**
     * Results are reported through the postDriverArrive fields.
     */
    fun driverWaitNew(orderId: Int) = launch { ordersRepository.driverWaitNew(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postDriverArriveEvent.value = it }, { postDriverArriveError.value = it }) }
    fun driverOrderDone(orderId: Int) = launch { ordersRepository.driverOrderDone(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postOrderDoneEvent.value = it }, { postOrderDoneError.value = it }) }
    fun passengerCancelOrder(orderId: Int) = launch { ordersRepository.passengerCancelOrder(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postPassengerCancelOrderEvent.value = it }, { postPassengerCancelOrderError.value = it }) }
    /**
     * Success goes to postChangeEvent and failure goes to postDriverCancelOrderError.
     */
    fun driverCancelOrder(orderId: Int) = launch { ordersRepository.driverCancelOrder(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postChangeEvent.value = it }, { postDriverCancelOrderError.value = it }) }
    fun sendArriveTime(orderId: Int, time: Int) = launch { ordersRepository.sendArriveTime(orderId, time).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ sendTimeValue.value = it }, { sendTimeValueError.value = it }) }
    fun passengerChangePrice(orderId: Int, price: Int) = launch { ordersRepository.passengerChangePrice(orderId, price).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerChangePriceEvent.value = it }, { passengerChangePriceError.value = it }) }
    fun passengerChangeAddress(orderId: Int, location_from: String, location_to: String) = launch { ordersRepository.passengerChangeAddress(orderId, location_from, location_to).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerChangeAddressEvent.value = it }, { orderErrors.value = it }) }
    fun getDriverById(driver_id: Int, expand: String) = launch { myDriversRepository.getDriverById(driver_id, expand).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postGetDriverById.value = it }, { postDriverGetError.value = it }) }
    fun getCarModel(modelId: Int) = launch { myDriversRepository.getCarModel(modelId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postCarModel.value = it }, { orderErrors.value = it }) }
    fun offerPriceByDriver(orderId: Int, price: Int) = launch { ordersRepository.offerPriceByDriver(orderId, price).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postOfferPriceEvent.value = it }, { postDriverGetError.value = it }) }
    /**
     * Success is reported as passengerAcceptPriceEvent, but failure goes to
     * postPassengerDeclinePriceError, the same field that passengerDeleteOptions fails into.
     */
    fun passengerReadyNew(orderId: Int) = launch { ordersRepository.passengerReadyNew(orderId).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ passengerAcceptPriceEvent.value = it }, { postPassengerDeclinePriceError.value = it }) }
    fun getReviewId(id: Int) = launch { ordersRepository.getReviewId(id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postReviewId.value = it }, { orderErrors.value = it }) }
    fun getReviewIdPassenger(id: Int) = launch { ordersRepository.getReviewIdPassenger(id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postReviewIdPassenger.value = it }, { postReviewIdPassengerError.value = it }) }
    fun updateReviewForDriver(reviewId: Int, rating_for_passenger: Int, comment_for_passenger: String) = launch { ordersRepository.updateReviewForDriver(reviewId, rating_for_passenger, comment_for_passenger).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postDriverReviewDone.value = it }, { orderErrors.value = it }) }
    fun updateReviewForPassenger(reviewId: Int, rating_for_driver: Int, comment_for_driver: String) = launch { ordersRepository.updateReviewForPassenger(reviewId, rating_for_driver, comment_for_driver).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postPassengerReviewDone.value = it }, { orderErrors.value = it }) }
    fun createCancelReason(orderId: Int, text: String) = launch { ordersRepository.createCancelReason(orderId, text).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postPassengerReason.value = it }, { postPassengerReasonError.value = it }) }
    /**
     * Success lands in postPassengerDeclinePrice. The failure field is shared with
     * passengerReadyNew.
     */
    fun passengerDeleteOptions(orderId: Int, option_id: Int) = launch { ordersRepository.passengerDeleteOptions(orderId, option_id).subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ postPassengerDeclinePrice.value = it }, { postPassengerDeclinePriceError.value = it }) }
}
