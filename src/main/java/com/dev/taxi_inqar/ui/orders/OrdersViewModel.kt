/*
 * Holds the state for the order screens used by passengers and drivers. Each public entry point
 * hands either a helper object or an inline Rx chain to launch. Results come back only by being
 * written into the LiveData fields declared here, which observers watch. Most results are declared
 * in pairs, a value field and an error field, so a screen watching one call usually observes two
 * fields. Helpers receive the view model itself and reach the repositories, the scheduler and the
 * LiveData through it.
 */
package com.dev.taxi_inqar.ui.orders

import androidx.lifecycle.MutableLiveData

import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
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
 * The repositories and scheduler are internal rather than private so that classes in the same
 * module, once given this instance, can call them. In the shown code the class only starts
 * requests and writes results; it never reads its own LiveData.
 */
class OrdersViewModel(
    internal val ordersRepository: OrdersRepository,
    internal val myDriversRepository: MyDriversRepository,
    internal val scheduler: SchedulerProvider
) : AbstractViewModel() {

    /**
     * Starts empty, unlike the two fields below, so its observers receive nothing until a value is
     * set.
     */
    val myOfferPriceValue = MutableLiveData<OfferPriceEvent>()
    /**
     * postValue defers the write to the main thread, so reading .value right after construction
     * still gives null; observers see 0 only once the posted task runs.
     */
    val myDiscountPriceValue = MutableLiveData<Int>().apply { this.postValue(0) }
    /**
     * Defaults to false through the same deferred post as the discount value above.
     */
    val isDiscountValueDriver = MutableLiveData<Boolean>().apply { this.postValue(false) }

    /**
     * Both event fields start empty, and each emission carries a whole status snapshot rather than
     * a single flag.
     */
    val responseEvent = SingleLiveEvent<ResponseEvent>()
    val responseEventDriver = SingleLiveEvent<ResponseEventDriver>()

    // my orders
    val postCreateOrder = MutableLiveData<OrderCreateResponse>()
    /**
     * Error fields are typed Any, so whatever a failing request writes arrives unconverted, for
     * example the Throwable that the inline chains at the end pass on. Observers must check the
     * type themselves.
     */
    val postCreateError = MutableLiveData<Any>()

    val orders = MutableLiveData<List<OrdersResponse>>()
    val orderErrors = MutableLiveData<Any>()

    val mixedOrders = MutableLiveData<MixedResponse>()
    val mixedOrdersErrors = MutableLiveData<Any>()

    val createCourierOrderValue = MutableLiveData<Int>()
    val createCourierOrderError = MutableLiveData<Any>()

    val postChangeOrderEvent = MutableLiveData<OrdersResponse>()
    val postChangeEvent = MutableLiveData<Any>()

    /**
     * These are separate failure fields. A screen that observes only postDriverGetError sees none
     * of the others, and the driver lookups at the end of the class also write postDriverGetError.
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

    /**
     * The passenger and driver review lookups both deliver List<GetReviewResponse>, but only the
     * passenger lookup has its own error field here.
     */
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
    /**
     * Starts unset, unlike userOrderName above, whose empty string arrives only after its deferred
     * post.
     */
    val fragmentSwitchTitle = MutableLiveData<String>()
    /**
     * Uses setValue rather than postValue, so true is visible at once. This also means the view
     * model must be constructed on the main thread, or LiveData throws.
     */
    val isMapZoom = MutableLiveData<Boolean>().apply { setValue(true) }

    // statuses
    internal val STATUS_ACTIVE = 1
    /**
     * These status codes are instance members rather than constants, so other code reaches them
     * through a view model instance. Each value is distinct, and the set skips 4.
     */
    internal val STATUS_WAIT_VERIFICATION = 2
    internal val STATUS_FEEDBACK = 3
    internal val STATUS_BLOCK = 5
    internal val STATUS_PASSENGER = 6
    internal val STATUS_PROCESS = 7
    internal var STATUS_DELETED = 0
    internal val STATUS_NO_ANSWER = 8

    /**
     * Holds one flag named after most of the statuses above, beside the loading, success, error
     * and timeout fields, plus reason text. Every field defaults to false, null or empty, so a
     * sender sets only the fields that apply, e.g. ResponseEvent(isBlocked = true, reason = text).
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

    /**
     * The driver-side counterpart keeps only the loading, success, error and timeout fields. All
     * properties are val, so a new state is made with copy(), e.g. copy(isLoading = false).
     */
    data class ResponseEventDriver(
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val error: String? = null,
        val connectionTimeout: Boolean = false
    )

    /**
     * Both amounts default to 0, so OfferPriceEvent() means no price and no discount.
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
     * The error is wrapped in Event<Any>, while the success field beside it holds a bare
     * ActiveDriverOrder.
     */
    val activeDriverOrderError = MutableLiveData<Event<Any>>()

    val switchShiftValue = MutableLiveData<SwitchShift>()
    val switchShiftError = MutableLiveData<Any>()
    /**
     * The balance results are typed Event<String>, so their observers receive the wrapper rather
     * than a bare String. There are five of them, one for the value and four for failures.
     */
    val checkBalanceValue = MutableLiveData<Event<String>>()
    val checkBalanceShiftError = MutableLiveData<Event<String>>()
    val checkBalanceLimitError = MutableLiveData<Event<String>>()
    val checkBalanceError = MutableLiveData<Event<String>>()
    val checkBalanceRequestError = MutableLiveData<Event<String>>()
    /**
     * Shift-switch failures are spread over three fields. switchShiftError is a plain
     * MutableLiveData, while these two are SingleLiveEvent fields.
     */
    val switchShiftErrorBalance = SingleLiveEvent<Any>()
    val switchShiftFinishedError = SingleLiveEvent<Any>()

    val corporateActiveOrderValue = MutableLiveData<CorporateOrder>()
    val corporateActiveOrderValueError = MutableLiveData<Any>()
    /**
     * createCorporateOrder writes here on success and corporateOrderValueCreateError on failure;
     * getCorporateOrder writes corporateActiveOrderValue.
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

    /**
     * Declared var. Assigning a new MutableLiveData here would leave existing observers attached
     * to the old instance, so updates should set its value instead.
     */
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
     * Each request runs its helper, which subscribes on the io scheduler and delivers on the ui
     * scheduler.
     */
    fun getDriverShiftInfo() = launch(DriverShiftInfoAction(this))
    fun passengerRejectCertainDriver(order_id: String, driver_id: String) = launch(PassengerRejectCertainDriverAction(this, order_id, driver_id))
    fun passengerAcceptCertainDriver(order_id: String, driver_id: String) = launch(PassengerAcceptCertainDriverRequest(this, order_id, driver_id))
    fun getActiveMixedOrders() = launch(ActiveMixedOrdersAction(this))
    fun getRideWithoutComment() = launch(RideWithoutCommentRequest(this))
    fun driverDeclineHisOffer(order_id: Int) = launch(DriverDeclineHisOfferAction(this, order_id))
    fun doneCorporateOrder(corp_ride_id: Int) = launch(DoneCorporateOrderAction(this, corp_ride_id))
    fun getCorporateOrder(id: Int) = launch(CorporateOrderAction(this, id))
    fun createCorporateOrder(location_from: String, location_to: String) = launch(CreateCorporateOrderTask(this, location_from, location_to))
    fun switchShift() = launch(SwitchShiftAction(this))
    fun checkBalance(id: String, type: String) = launch(CheckBalanceTask(this, id, type))
    fun getActiveDriverOrder(expand: String) = launch(ActiveDriverOrderAction(this, expand))
    fun clickAdvert(id: Int) = launch(ClickAdvertTask(this, id))
    fun getAdvert() = launch(AdvertAction(this))
    fun getActivePassengerOrder(expand: String) = launch(ActivePassengerOrderAction(this, expand))
    fun sendComplaint(orderId: Int, reason: String) = launch(SendComplaintAction(this, orderId, reason))
    fun getDriverLocation(driver_user_id: Int) = launch(DriverLocationAction(this, driver_user_id))
    fun getOrders(status: Int, expand: String) = launch(GetOrdersAction(this, status, expand))
    fun getMixedOrders() = launch(GetMixedOrdersAction(this))
    fun getHistoryOrdersPassenger() = launch(HistoryOrdersPassengerAction(this))
    fun getHistoryOrdersDrivers() = launch(HistoryOrdersDriversAction(this))
    fun createCourierOrder(locationFrom: String, locationTo: String, price: Int, comment: String, coordinates_from: String, coordinates_to: String) = launch(CreateCourierOrderTask(this, locationFrom, locationTo, price, comment, coordinates_from, coordinates_to))
    /**
     * Takes the same six arguments as createCourierOrder. Coordinates travel as strings alongside
     * the address text.
     */
    fun createOrder(locationFrom: String, locationTo: String, price: Int, comment: String, coordinates_from: String, coordinates_to: String) = launch(CreateOrderTask(this, locationFrom, locationTo, price, comment, coordinates_from, coordinates_to))
    fun driverGetOrder(orderId: Int) = launch(DriverGetOrderAction(this, orderId))
    fun passengerOrderDone(orderId: Int) = launch(PassengerOrderDoneAction(this, orderId))
    fun passengerChangeOrderStatusToPassengerExit(orderId: Int) = launch(PassengerChangeOrderStatusToPassengerExitAction(this, orderId))
    fun passengerCancelOrderWithoutDriver(orderId: Int) = launch(PassengerCancelOrderWithoutDriverRequest(this, orderId))
    fun driverWaitNew(orderId: Int) = launch(DriverWaitNewAction(this, orderId))
    fun driverOrderDone(orderId: Int) = launch(DriverOrderDoneAction(this, orderId))
    fun passengerCancelOrder(orderId: Int) = launch(PassengerCancelOrderRequest(this, orderId))
    fun driverCancelOrder(orderId: Int) = launch(DriverCancelOrderAction(this, orderId))
    fun sendArriveTime(orderId: Int, time: Int) = launch(SendArriveTimeAction(this, orderId, time))
    fun passengerChangePrice(orderId: Int, price: Int) = launch(PassengerChangePriceAction(this, orderId, price))
    fun passengerChangeAddress(orderId: Int, location_from: String, location_to: String) = launch(PassengerChangeAddressAction(this, orderId, location_from, location_to))
    /**
     * Takes expand from the caller, whereas the price and arrive-dialog lookups below fix it to
     * "user,car".
     */
    fun getDriverById(driver_id: Int, expand: String) = launch(DriverByIdAction(this, driver_id, expand))
    fun getCarModel(modelId: Int) = launch(CarModelAction(this, modelId))
    fun offerPriceByDriver(orderId: Int, price: Int) = launch(OfferPriceByDriverRequest(this, orderId, price))
    /**
     * Success is reported as passengerAcceptPriceEvent.
     */
    fun passengerReadyNew(orderId: Int) = launch(PassengerReadyNewAction(this, orderId))
    fun getReviewId(id: Int) = launch(GetReviewIdAction(this, id))
    fun getReviewIdPassenger(id: Int) = launch(GetReviewIdPassengerRequest(this, id))
    fun updateReviewForDriver(reviewId: Int, rating_for_passenger: Int, comment_for_passenger: String) = launch(UpdateReviewForDriverAction(this, reviewId, rating_for_passenger, comment_for_passenger))
    fun updateReviewForPassenger(reviewId: Int, rating_for_driver: Int, comment_for_driver: String) = launch(UpdateReviewForPassengerAction(this, reviewId, rating_for_driver, comment_for_driver))
    fun createCancelReason(orderId: Int, text: String) = launch(CreateCancelReasonTask(this, orderId, text))
    fun passengerDeleteOptions(orderId: Int, option_id: Int) = launch(PassengerDeleteOptionsAction(this, orderId, option_id))

    // The passenger's screen: the driver who offers a price, the driver who has arrived, the order
    // options to choose from and the chosen ones ("1,3").
    val addOptionsValue = MutableLiveData<List<AddOption>>()
    /**
     * This lookup and the next share ordersDriver and report failures to the same
     * postDriverGetError field, so an error observer can't tell which one failed. Only the success
     * field differs.
     */
    fun getDriverByIdForPrice(driver_id: Int) = launch { ordersDriver(driver_id).subscribe({ postGetDriverByIdForPrice.value = it }, { postDriverGetError.value = it }) }
    fun getDriverForArriveDialog(driver_id: Int) = launch { ordersDriver(driver_id).subscribe({ postDriverForArriveDialog.value = it }, { postDriverGetError.value = it }) }
    /**
     * Fetches the driver with "user,car" expanded and unwraps the body with !!. A missing body
     * throws inside map, and Rx routes that exception to the caller's error consumer rather than
     * crashing.
     */
    private fun ordersDriver(driver_id: Int) = with(myDriversRepository.getDriverById(driver_id, "user,car"), scheduler).map { it.body()!! }
    /**
     * body() is assigned without a check, so a response without a body sets the list to null
     * instead of failing. Failures share orderErrors with passengerChangeAddOptions.
     */
    fun getAddOptions() = launch { with(ordersRepository.getAddOptions(), scheduler).subscribe({ addOptionsValue.value = it.body() }, { orderErrors.value = it }) }
    /**
     * The success consumer is empty, and nothing in this class refreshes addOptionsValue
     * afterwards. Showing the new choices therefore needs a fresh getAddOptions call.
     */
    fun passengerChangeAddOptions(orderId: Int, options: String) = launch { with(ordersRepository.passengerChangeAddOptions(orderId, options), scheduler).subscribe({ }, { orderErrors.value = it }) }
}
