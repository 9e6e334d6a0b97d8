/*
 * Declares the Retrofit contract between the app and its backend: each method maps one HTTP
 * endpoint, with its verb, relative path, parameters and the model its reply is parsed into.
 * Retrofit builds the implementation at runtime. Every call returns an RxJava Single of Response,
 * so HTTP error statuses arrive as ordinary values carrying code, headers and body, and only
 * transport or conversion failures surface as Single errors. Paths carry a v1, v2 or v3 prefix and
 * resolve against the Retrofit base URL. Most methods send query parameters or form fields, the
 * @Body methods send request objects through the registered converter, and three methods upload
 * multipart data. Several methods share one path, such as v1/order/update, and differ only in the
 * fields they send and the model they parse.
 */
package com.dev.taxi_inqar.data

import com.dev.taxi_inqar.data.model.request_body.CreateIntercityRequest
import com.dev.taxi_inqar.data.model.request_body.ForgotPassRequest
import com.dev.taxi_inqar.data.model.request_body.RegistrationDataRequest
import com.dev.taxi_inqar.data.model.request_body.SaveTokenRequest
import com.dev.taxi_inqar.data.model.request_body.SendCodeRequest
import com.dev.taxi_inqar.data.model.request_body.SignRequest
import com.dev.taxi_inqar.data.model.request_body.SupportRequest
import com.dev.taxi_inqar.data.model.response.active_mixed.ActiveMixedOrders
import com.dev.taxi_inqar.data.model.response.activecity.ActivePassengerOrder
import com.dev.taxi_inqar.data.model.response.activeintercity.driver.ActiveRideDriver
import com.dev.taxi_inqar.data.model.response.activeintercity.passenger.ActivePassengerRide
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.data.model.response.advert.Advert
import com.dev.taxi_inqar.data.model.response.auth.AuthResponse
import com.dev.taxi_inqar.data.model.response.auth.savetoken.SaveTokenResponse
import com.dev.taxi_inqar.data.model.response.balance.Balance
import com.dev.taxi_inqar.data.model.response.carbrands.CarBrands
import com.dev.taxi_inqar.data.model.response.carbrands.CarModels
import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand
import com.dev.taxi_inqar.data.model.response.change_price.ChangePrice
import com.dev.taxi_inqar.data.model.response.check_balance.CheckBalance
import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder
import com.dev.taxi_inqar.data.model.response.courier_response.CourierCreateResponse
import com.dev.taxi_inqar.data.model.response.delivery_mode.DeliveryMode
import com.dev.taxi_inqar.data.model.response.delivery_orders.DeliveryOrders
import com.dev.taxi_inqar.data.model.response.driver_cancel_delivery.DriverCancelDelivery
import com.dev.taxi_inqar.data.model.response.driver_delivery_history.DriverHistoryDelivery
import com.dev.taxi_inqar.data.model.response.driver_done_delivery.DriverDoneDelivery
import com.dev.taxi_inqar.data.model.response.driver_get_delivery.DriverGetDelivery
import com.dev.taxi_inqar.data.model.response.driver_offer_price.DriverOfferPrice
import com.dev.taxi_inqar.data.model.response.driver_start_delivery.DriverStartDelivery
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.data.model.response.drivershift.DriverWithShift
import com.dev.taxi_inqar.data.model.response.get_active_delivery.GetActiveDelivery
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver
import com.dev.taxi_inqar.data.model.response.historydeliverygrouped.DeliveryHistoryGrouped
import com.dev.taxi_inqar.data.model.response.intercity.calltodriver.CallToDriver
import com.dev.taxi_inqar.data.model.response.intercity.completeride.PassCompleteRide
import com.dev.taxi_inqar.data.model.response.intercity.current_order.CurrentRide
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistory
import com.dev.taxi_inqar.data.model.response.intercity.historydriverintercity.IntercityHistoryDriver
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.data.model.response.intercity.ridecompanions.RideCompanions
import com.dev.taxi_inqar.data.model.response.location.city.Cities
import com.dev.taxi_inqar.data.model.response.location.country.CountryResponse
import com.dev.taxi_inqar.data.model.response.location.region.CountryRegion
import com.dev.taxi_inqar.data.model.response.locationdriver.LocationDriver
import com.dev.taxi_inqar.data.model.response.mixed_order.SwitchOrderType
import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponse
import com.dev.taxi_inqar.data.model.response.mydrivers.MyDriver
import com.dev.taxi_inqar.data.model.response.no_review.NoReview
import com.dev.taxi_inqar.data.model.response.notice.Notice
import com.dev.taxi_inqar.data.model.response.notice.ReadNotice
import com.dev.taxi_inqar.data.model.response.onshift.OnShift
import com.dev.taxi_inqar.data.model.response.ordercreate.OrderCreateResponse
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.data.model.response.referral.ReferralInvitedCount
import com.dev.taxi_inqar.data.model.response.referral.ReferralLink
import com.dev.taxi_inqar.data.model.response.regsms.RegSmsResponse
import com.dev.taxi_inqar.data.model.response.regsmsconfirm.SmsConfirmResponse
import com.dev.taxi_inqar.data.model.response.review.GetReviewResponse
import com.dev.taxi_inqar.data.model.response.review_of_driver_ride.DriverRideReview
import com.dev.taxi_inqar.data.model.response.reviews.Review
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse
import com.dev.taxi_inqar.data.model.response.support.SupportResponse
import com.dev.taxi_inqar.data.model.response.switch_shift.SwitchShift
import com.dev.taxi_inqar.data.model.response.updatedriver.UpdateDriverResponse
import com.dev.taxi_inqar.data.model.response.updatedriver.updatecar.UpdateCar
import com.dev.taxi_inqar.data.model.response.uploadfile.UploadFileResponse
import com.dev.taxi_inqar.data.model.response.user.UserData
import com.dev.taxi_inqar.data.model.response.v3.forgot_pass.ForgotPassResponse
import com.dev.taxi_inqar.data.model.response.v3.intercity.driverslist.DriversRidesList
import com.dev.taxi_inqar.data.model.response.v3.intercity.user_active_ride.UserActiveRide
import com.dev.taxi_inqar.data.model.response.v3.intercity.userhistory.UserHistoryIntecity
import com.dev.taxi_inqar.data.model.response.v3.registration_send_code.RegistrationCodeResponse
import com.dev.taxi_inqar.data.model.response.v3.registration_send_data.RegSendDataResponse
import com.dev.taxi_inqar.data.model.response.v3.signin.SignInResponse
import com.dev.taxi_inqar.data.model.response.v3.user.UserProfile
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.UserHistoryTaxiOrders
import com.dev.taxi_inqar.data.model.response.v3.user_current_orders.UserCurrentOrders
import com.dev.taxi_inqar.data.model.response.version.Version

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

import unnamed.ActiveDriverOrder

/**
 * Each returned Single is cold: nothing is sent until it is subscribed, and subscribing twice
 * sends the request twice. Every response must have its status checked before the body is read.
 */
interface ApiService {

    // Авторизация
    @FormUrlEncoded
    @POST("v1/auth/login")
    fun authorizationUser(@Field("phone") phone: Long,
                          @Field("password") password: String) : Single<Response<AuthResponse>>

    /**
     * First registration step. The phone is a String here, unlike the Long in authorizationUser,
     * so a leading plus or zero reaches the server unchanged.
     */
    @FormUrlEncoded
    @POST("v2/auth/step1")
    fun regSendCode(@Field("phone") phone: String) : Single<Response<RegSmsResponse>>

    /**
     * Second registration step after regSendCode. It sends the SMS code together with name, phone
     * and city_id in one form body.
     */
    @FormUrlEncoded
    @POST("v2/auth/step2")
    fun regCheckCode(@Field("name") name: String,
                     @Field("phone") phone: String,
                     @Field("code") code: String,
                     @Field("city_id") city_id: Int) : Single<Response<SmsConfirmResponse>>

    /**
     * All six parameters are non-null, so every field is always present in the form, even when its
     * value is an empty string.
     */
    @FormUrlEncoded
    @POST("v1/auth/registration")
    fun registrationUser(@Field("fio") fio: String,
                         @Field("city_id") city_id: Int,
                         @Field("phone") phone: String,
                         @Field("email") email: String,
                         @Field ("password") password: String,
                         @Field ("sex") sex: String) : Single<Response<AuthResponse>>

    /**
     * The user id travels in the URL query while mode_driver goes in the form body. Only
     * mode_driver is sent for update.
     */
    @FormUrlEncoded
    @PUT("v1/user/update")
    fun switchUserType(@Query("id") user_id: Int,
                       @Field("mode_driver") mode_driver: Int) : Single<Response<AuthResponse>>

    /**
     * The reply body is typed Any, so it holds whatever the converter produces and has to be cast
     * or ignored by the caller.
     */
    @FormUrlEncoded
    @POST("v1/auth/send-code")
    fun sendRestoreCode(@Field("email") email: String) : Single<Response<Any>>

    /**
     * Phone-based reset reuses RegSmsResponse, the same model as regSendCode.
     */
    @FormUrlEncoded
    @POST("v2/auth/password-reset")
    fun sendRestoreSmsCode(@Field("phone") phone: String) : Single<Response<RegSmsResponse>>

    /**
     * The code is an Int, so leading zeros are lost when it is formatted. For example, a typed
     * "0123" parsed to 123 is sent as "123".
     */
    @FormUrlEncoded
    @POST("v1/auth/change-password")
    fun changePassword(@Field("code") code: Int,
                       @Field("password") password: String,
                       @Field("email") email: String) : Single<Response<Boolean>>

    // Заказы
    @FormUrlEncoded
    @POST("v1/order/create-new")
    fun newOrder(@Field("location_from") location_from: String,
                 @Field("location_to") location_to: String,
                 @Field("price") price: Int,
                 @Field("comment") comment: String,
                 @Field("coordinates_from") coordinates_from: String,
                 @Field("coordinates_to") coordinates_to: String) : Single<Response<OrderCreateResponse>>

    /**
     * Takes no parameters and sends a POST with an empty body.
     */
    @POST("v1/order/create-new-random")
    fun generateRandomOrder() : Single<Response<OrderCreateResponse>>

    /**
     * Both arguments go into the query string. The expand value selects which related objects the
     * server includes in each OrdersResponse.
     */
    @GET("v1/order")
    fun getOrders(@Query("status") status: Int,
                  @Query("expand") expand: String) : Single<Response<List<OrdersResponse>>>

    /**
     * Shares v1/order/view with getCurrentOrderDriver. This variant sends no expand, so any fields
     * that only expand fills stay empty in the parsed model.
     */
    @GET("v1/order/view")
    fun getCurrentOrder(@Query("id") id: Int) : Single<Response<OrdersResponse>>

    @GET("v1/order/view")
    fun getCurrentOrderDriver(@Query("id") id: Int,
                              @Query("expand") expand: String) : Single<Response<OrdersResponse>>

    @GET("v1/order/history-for-driver")
    fun getHistoryOrdersDrivers() : Single<Response<List<OrdersResponse>>>

    @GET("v1/order/history-for-passenger")
    fun getHistoryOrdersPassenger() : Single<Response<List<OrdersResponse>>>

    /**
     * Several methods PUT to v1/order/update with the order id in the query. Each sends only its
     * own fields, so each request carries just those values.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun changeOrderStatus(@Query("id") orderId: Int,
                          @Field("status") status: Int) : Single<Response<OrderCreateResponse>>

    /**
     * Sends driver_id and status together in one update, so both change in the same request.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun driverGetOrder(@Query("id") orderId: Int,
                       @Field("driver_id") driver_id: Int,
                       @Field("status") status: Int) : Single<Response<OrdersResponse>>

    /**
     * When comment_for_driver is null, Retrofit leaves the field out of the form, so only the
     * rating is sent.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun passengerRateTrip(@Query("id") orderId: Int,
                          @Field("rating_driver") rating_driver: Int,
                          @Field("comment_for_driver") comment_for_driver: String?) : Single<Response<Any>>

    /**
     * Mirror of passengerRateTrip for the other side. A null comment_for_passenger is likewise
     * left out of the form.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun driverRateTrip(@Query("id") orderId: Int,
                          @Field("rating_passenger") rating_passenger: Int,
                          @Field("comment_for_passenger") comment_for_passenger: String?) : Single<Response<Any>>

    /**
     * A GET whose message text rides in the query string. Retrofit URL-encodes it, so spaces and
     * non-Latin letters are escaped rather than broken.
     */
    @GET("v1/order/send-push")
    fun customPush(@Query("id") orderId: Int,
                   @Query("text") text: String,
                   @Query("type") type: String) : Single<Response<Any>>

    @GET("v1/order/mixed")
    fun getMixedOrders() : Single<Response<MixedResponse>>

    /**
     * Returns one ActiveMixedOrders object rather than a list, unlike the per-role active order
     * lookups below.
     */
    @GET("v1/order/active-any-order")
    fun getActiveMixedOrders() : Single<Response<ActiveMixedOrders>>

    // Список водителей пользователя
    @GET("v1/user-driver/index")
    fun getMyDrivers(@Query("user_id") userId: Int) : Single<Response<List<MyDriver>>>

    // Получение рекламы
    @GET("v1/advert/get-advert")
    fun getAdvert() : Single<Response<Advert>>

    // Нажатие на рекламу
    @GET("v1/advert/click")
    fun clickAdvert(@Query("id") id: Int) : Single<Response<Boolean>>

    /**
     * Although it filters by id, the reply is parsed as a list.
     */
    @GET("v1/corp-ride/index")
    fun getCorporateOrder(@Query("id") id: Int) : Single<Response<List<CorporateOrder>>>

    // Получение текущих заказов Водителей
    @GET("v1/order/active-for-driver")
    fun getActiveDriverOrder(@Query("expand") expand: String) : Single<Response<List<ActiveDriverOrder>>>

    // Получение текущих Поездок Водителей
    @GET("v1/ride/active-for-driver")
    fun getActiveDriverRide(@Query("expand") expand: String) : Single<Response<List<ActiveRideDriver>>>

    /**
     * The passenger's active city orders come back as a list, but the ride lookup on the next
     * endpoint yields a single object.
     */
    @GET("v1/order/active-for-passenger")
    fun getActivePassengerOrder(@Query("expand") expand: String) : Single<Response<List<ActivePassengerOrder>>>

    @GET("v1/ride/active-for-passenger")
    fun getActivePassengerRide(@Query("expand") expand: String) : Single<Response<ActivePassengerRide>>

    /**
     * Sends only the two locations. The reply is parsed into the same CorporateOrder model that
     * getCorporateOrder lists.
     */
    @FormUrlEncoded
    @POST("v1/corp-ride/create")
    fun createCorporateOrder(@Field("location_from") location_from: String,
                             @Field("location_to") location_to: String) : Single<Response<CorporateOrder>>

    /**
     * Identifies the ride by corp_ride_id in the form body instead of an id query.
     */
    @FormUrlEncoded
    @POST("v1/corp-ride/complete")
    fun doneCorporateOrder(@Field("corp_ride_id") corp_ride_id: Int) : Single<Response<Any>>

    // Профиль пользователя
    @GET("v1/user/switch")
    fun modeSwitch() : Single<Response<OnShift>>

    /**
     * This overload is the v3 city lookup. Kotlin tells it apart from the v1 getCities by its
     * argument types (String, String, Int versus Int, String). The third argument, named page, is
     * sent as the get-all query parameter, and the reply type is fully qualified because another
     * Cities class is imported.
     */
    @GET("v3/city/index")
    fun getCities(@Query("expand") expand: String,
                  @Query("name") name: String,
                  @Query("get-all") page: Int) : Single<Response<com.dev.taxi_inqar.data.model.response.v3.cities.Cities>>

    @GET("v1/car/get-marks")
    fun getCarBrandList(@Query("sort") sort : String) : Single<Response<List<CarBrands>>>

    @GET("v1/car-model/index?")
    fun getCarModel(@Query("id") modelId: Int) : Single<Response<List<CarBrand>>>

    /**
     * Paged lookup: make and sort filter and order the list, and page picks which slice comes
     * back.
     */
    @GET("v1/car-model")
    fun getCarModelAttachDoc(@Query("make") make: String,
                             @Query("sort") sort: String,
                             @Query("page") page: Int) : Single<Response<List<CarModels>>>

    @GET("v1/user/view")
    fun getUserData(@Query("id") id: Int,
                    @Query("expand") expand: String) : Single<Response<UserData>>

    /**
     * Both getDriverBalance and getDriverById hit v1/driver/view. The same JSON is mapped into
     * Balance here and into Driver there, and only the second sends expand.
     */
    @GET("v1/driver/view")
    fun getDriverBalance(@Query("id") driverId: Int) : Single<Response<Balance>>

    @GET("v1/driver/view")
    fun getDriverById(@Query("id") driverId: Int,
                      @Query("expand") expand: String) : Single<Response<Driver>>

    /**
     * Unlike switchUserType, no id is sent in the query, so the update carries only city_id.
     */
    @FormUrlEncoded
    @PUT("v1/user/update")
    fun changeUserCity(@Field("city_id") cityId: Int) : Single<Response<AuthResponse>>

    /**
     * The companion is identified by both user_id and phone. The reply is parsed as CallToDriver.
     */
    @FormUrlEncoded
    @POST("v1/ride-companion/add-companion")
    fun attachUserToRide(@Field ("user_id") user_id: Int,
                         @Field("phone") phone: String) : Single<Response<CallToDriver>>

    /**
     * Sends fio, email and phone as one update. All three are non-null, so each is always present
     * in the form.
     */
    @FormUrlEncoded
    @PUT("v1/user/update")
    fun changeUserData(@Field("fio") fio: String,
                       @Field("email") email: String,
                       @Field ("phone") phone: String) : Single<Response<AuthResponse>>


    /**
     * The v1 support form takes the user id explicitly. The v3 overload of sendSupportMessage
     * sends a SupportRequest body instead.
     */
    @FormUrlEncoded
    @POST("v1/support/create")
    fun sendSupportMessage(@Field("user_id") user_id: Int,
                           @Field("text") text: String,
                           @Field("type") type: Int) : Single<Response<SupportResponse>>

    /**
     * parent_id selects which level of the service tree is listed.
     */
    @GET("v1/service/index")
    fun getServices(@Query("parent_id") parentId: Int) : Single<Response<List<ServiceResponse>>>

    // Запросы для Работы Междугородного заказа
    @GET("v1/city/index")
    fun getCities(@Query("region_id") regionId: Int,
                  @Query("sort") sort : String) : Single<Response<List<Cities>>>

    /**
     * The second argument, named sort, is sent as the s query parameter.
     */
    @GET("v1/city/search")
    fun searchCity(@Query("region_id") regionId: Int,
                   @Query("s") sort: String) : Single<Response<List<Cities>>>

    /**
     * Regions are filtered by country_id and ordered by sort.
     */
    @GET("v1/region")
    fun getRegions(
                  @Query("sort") sort : String,
                  @Query("country_id") countryId: Int) : Single<Response<List<CountryRegion>>>

    @GET("v1/country")
    fun getCountries() : Single<Response<List<CountryResponse>>>

    /**
     * The intercity ride is posted as eleven form fields. The last parameter, named date, is sent
     * as date_start.
     */
    @FormUrlEncoded
    @POST("v1/ride/create")
    fun createOrderIntercity(@Field("fio") fio: String,
                             @Field("creator") creator: Int,
                             @Field("creator_id") creator_id: Int,
                             @Field("location_from") location_from: String,
                             @Field("location_to") location_to: String,
                             @Field("address_from") address_from: String,
                             @Field("address_to") address_to: String,
                             @Field("comment") comment: String,
                             @Field("price") price: Int,
                             @Field("status") status: Int,
                             @Field("date_start") date: String) : Single<Response<CreateOrderIntercity>>

    /**
     * This and getIntercityOrdersForDriver send the same three query parameters and parse the same
     * list type, differing only in path.
     */
    @GET("v1/ride/passengers-ride")
    fun getIntercityDriversOrders(
                    @Query("location_from") locationFrom: String,
                    @Query("location_to") locationTo: String,
                    @Query("date_start") dateStart: String
                    ) : Single<Response<List<CreateOrderIntercity>>>

    @GET("v1/ride/drivers-ride")
    fun getIntercityOrdersForDriver(
                @Query("location_from") locationFrom: String,
                @Query("location_to") locationTo: String,
                @Query("date_start") dateStart: String
                ) : Single<Response<List<CreateOrderIntercity>>>

    /**
     * Three methods GET v1/ride/index. This one parses into Any, getRideWithPassengers into a
     * RideCompanions list, and getDriverHistoryIntercity filters by status and creator_id instead
     * of id.
     */
    @GET("v1/ride/index")
    fun getRideWithDriver(
        @Query("id") id: Int,
        @Query("expand") rideDriver: String
    ) : Single<Response<Any>>

    @GET("v1/ride/index")
    fun getRideWithPassengers(
        @Query("id") id: Int,
        @Query("expand") companions: String
    ) : Single<Response<List<RideCompanions>>>

    /**
     * Cancels by ride_id as an Int form field. The v3 cancelUserIntercityRide sends a String id
     * field instead.
     */
    @FormUrlEncoded
    @POST("v1/ride/cancel")
    fun rideCancel(
        @Field("ride_id") ride: Int
    ) : Single<Response<Any>>

    @GET("v1/ride/index")
    fun getDriverHistoryIntercity(
        @Query("status") status: Int,
        @Query("creator_id") creator_id: Int
    ) : Single<Response<List<IntercityHistoryDriver>>>

    @GET("v1/ride/history-for-passenger")
    fun getPassengerHistoryIntercity(
        @Query("passenger_id") passenger_id: Int
    ) : Single<Response<List<IntercityHistoryDriver>>>

    /**
     * expand picks the related data included in CurrentRide.
     */
    @GET("v1/ride/view")
    fun getCurrentIntercityRide(
        @Query("id") rideId: Int,
        @Query("expand") expand: String
    ) : Single<Response<CurrentRide>>

    // Геолокация Водителя
    @FormUrlEncoded
    @POST("v1/location/update")
    fun sendDriverLocation(
        @Query("id") location_id: Int,
        @Field("latitude") latitude: Double,
        @Field("longitude") longitude: Double
    ) : Single<Response<LocationDriver>>

    /**
     * The value named driver_user_id is sent as the id query parameter.
     */
    @GET("v1/location/get-location")
    fun getDriverLocation(@Query("id") driver_user_id: Int ) : Single<Response<LocationDriver>>

    /**
     * The argument named user_id is sent as the order_id query parameter. It is a String, unlike
     * the Int order ids used elsewhere.
     */
    @GET("v1/order/multi-prices")
    fun getMultiPrices (@Query("order_id") user_id : String): Single<Response<List<DriversNewOffersPriceItem>>>

    /**
     * Both ids are Strings here, unlike the Int order ids of the v1/order/take family.
     */
    @FormUrlEncoded
    @POST("v1/order/passenger-accept-certain-driver")
    fun passengerAcceptCertainDriver(
        @Field("order_id") order_id: String,
        @Field("driver_id") driver_id: String
    ) : Single<Response<Any>>

    @FormUrlEncoded
    @POST("v1/order/passenger-reject-certain-driver")
    fun passengerRejectCertainDriver(
        @Field("order_id") order_id: String,
        @Field("driver_id") driver_id: String
    ) : Single<Response<Any>>

    /**
     * Option endpoints carry order_id in the form body, unlike v1/order/update, which takes the id
     * from the query.
     */
    @FormUrlEncoded
    @PUT("v1/order-option/delete")
    fun passengerDeleteOptions(@Field("order_id") orderId: Int,
                            @Field("option_id") option_id: Int) : Single<Response<Any>>

    /**
     * options is a single String field, so the caller must encode the whole option set into one
     * value before the call.
     */
    @FormUrlEncoded
    @PUT("v1/order-option/update")
    fun passengerChangeAddOptions(@Field("order_id") orderId: Int,
                               @Field("options") options: String) : Single<Response<Any>>

    @GET("v1/option")
    fun getAddOptions() : Single<Response<List<AddOption>>>

    /**
     * Starts the ride identified by ride_id.
     */
    @FormUrlEncoded
    @POST("v1/ride/go")
    fun driverClickGo(@Field("ride_id") ride: Int) : Single<Response<Any>>

    /**
     * Another partial v1/order/update that sends only the two locations.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun passengerChangeAddress(@Query("id") orderId: Int,
                               @Field("location_from") location_from: String,
                               @Field("location_to") location_to: String) : Single<Response<Any>>

    /**
     * Sends only the price. The reply is parsed as ChangePrice rather than an order model.
     */
    @FormUrlEncoded
    @PUT("v1/order/update")
    fun passengerChangePrice(@Query("id") orderId: Int,
                               @Field("price") price: Int) : Single<Response<ChangePrice>>

    /**
     * rideCompletedPassenger and rideCompletedDriver post the same ride_id to v1/ride/complete.
     * Only this one parses the reply, into PassCompleteRide.
     */
    @FormUrlEncoded
    @POST("v1/ride/complete")
    fun rideCompletedPassenger(@Field("ride_id") ride: Int) : Single<Response<PassCompleteRide>>

    /**
     * PUT with the ride id in the query and the new status in the body. The reply is parsed as
     * CreateOrderIntercity.
     */
    @FormUrlEncoded
    @PUT("v1/ride/update")
    fun intercityOrderDone(@Query("id") orderId: Int,
                           @Field("status") status: Int) : Single<Response<CreateOrderIntercity>>

    @FormUrlEncoded
    @POST("v1/ride/complete")
    fun rideCompletedDriver(@Field("ride_id") ride: Int) : Single<Response<Any>>

    /**
     * Takes ride_id as a String, unlike the Int used by rideCompletedDriver.
     */
    @FormUrlEncoded
    @POST("v1/ride/simple-complete")
    fun rideSimpleComplete(@Field("ride_id") ride_id: String) : Single<Response<Any>>

    @GET("v1/ride/history")
    fun getHistoryIntercity() : Single<Response<IntercityHistory>>

    /**
     * Grouped and flat delivery histories come from two sibling endpoints with different models.
     */
    @GET("v2/delivery/supply/driver-history-by-days")
    fun driverDeliveryGroupedHistory(): Single<Response<DeliveryHistoryGrouped>>

    @GET("v2/delivery/supply/driver-history")
    fun driverDeliveryHistory() : Single<Response<DriverHistoryDelivery>>

    /**
     * Removal is a GET with the history id in the query string.
     */
    @GET("v1/ride/remove-history")
    fun deleteHistoryIntercity(@Query("id") id: String) : Single<Response<Any>>

    /**
     * Adds an entry identified only by phone.
     */
    @FormUrlEncoded
    @POST("v1/ride/add-history")
    fun addToHistory(@Field("phone") phone: String) : Single<Response<Any>>

    // API FIREBASE
    @FormUrlEncoded
    @POST("v1/firebase/create")
    fun saveToken(@Field("user_id") user_id: Int, @Field("token") token: String) : Single<Response<SaveTokenResponse>>

    /**
     * app_version is numeric while android_version is free text.
     */
    @FormUrlEncoded
    @POST("v1/app/set-device-info")
    fun sendDeviceInfo(@Field("app_version") app_version: Int,
                       @Field("android_version") android_version: String) : Single<Response<Any>>

    @GET("v1/site/cabinet")
    fun getError500(@Query("id") id: Int) : Single<Response<Any>>

    /**
     * Returns the version info parsed as Version.
     */
    @GET("v1/app/version")
    fun getCurrentVersion() : Single<Response<Version>>

    /**
     * Complaint reason is free text tied to order_id.
     */
    @FormUrlEncoded
    @POST("v1/claim/create")
    fun sendComplaint(@Field("order_id") order_id: Int,
                      @Field("reason") reason: String) : Single<Response<Any>>

    /**
     * Cancellation text is stored against order_id.
     */
    @FormUrlEncoded
    @POST("v1/order-reason/create")
    fun createCancelReason(@Field("order_id") order_id: Int,
                      @Field("text") text: String) : Single<Response<Any>>

    // ПРИНИМАТЬ ЗАКАЗ (ВОДИТЕЛЬ)
    @FormUrlEncoded
    @POST("v1/order/take")
    fun driverGetOrderNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ОТКАЗАТЬСЯ ОТ ЗАКАЗА (ВОДИТЕЛЬ)
    @FormUrlEncoded
    @POST("v1/order/refuse")
    fun driverDeclineHisOffer(@Field("order_id") order_id: Int) : Single<Response<Any>>

    // ПРЕДЛОЖИТЬ НОВУЮ СТОИМОСТЬ (ВОДИТЕЛЬ)
    @FormUrlEncoded
    @POST("v1/order/offer-price")
    fun driverOfferPriceNew(
        @Field("order_id") order_id: Int,
        @Field("price") price: Int) : Single<Response<DriverOfferPrice>>

    // ПРИНЯТЬ СТОИМОСТЬ (ПАССАЖИР)
    @FormUrlEncoded
    @POST("v1/order/passenger-accept")
    fun passengerAcceptPriceNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ОТКЛОНИТЬ СТОИМОСТЬ (ПАССАЖИР)
    @FormUrlEncoded
    @POST("v1/order/passenger-reject")
    fun passengerDeclinePriceNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ПАССАЖИР ГОТОВ (ПАССАЖИР)
    @FormUrlEncoded
    @POST("v1/order/passenger-ready")
    fun passengerReadyNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ВОДИТЕЛЬ ОЖИДАЕТ (ВОДИТЕЛЬ)
    @FormUrlEncoded
    @POST("v1/order/driver-wait")
    fun driverWaitNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ЗАКАЗ ЗАВЕРШЁН
    @FormUrlEncoded
    @POST("v1/order/completed")
    fun orderCompletedNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ЗАКАЗ ОТМЕНЁН
    @FormUrlEncoded
    @POST("v1/order/canceled")
    fun orderCanceledNew(@Field("order_id") order_id: Int) : Single<Response<OrdersResponse>>

    // ИЗМЕНИТЬ ВРЕМЯ ОЖИДАНИЯ (ВОДИТЕЛЬ)
    @FormUrlEncoded
    @POST("v1/order/time-arrive")
    fun sendArriveTime(@Field("order_id") order_id: Int,
                           @Field("time") time: Int) : Single<Response<OrdersResponse>>

    /**
     * Fetches one notice. readNotice then marks it by its String id.
     */
    @GET("v1/notice/one")
    fun getNotice() : Single<Response<Notice>>

    @GET("v1/notice/read")
    fun readNotice(@Query("id") id: String) : Single<Response<ReadNotice>>

    // НОВЫЕ СЕРВИСЫ ПОД ДОСТАВКУ
    @GET("v2/user/food-delivery")
    fun switchDeliveryMode(): Single<Response<DeliveryMode>>

    /**
     * Lists delivery orders waiting for a driver.
     */
    @GET("v2/delivery/supply/driver-wait")
    fun getDeliveryOrders(): Single<Response<DeliveryOrders>>

    /**
     * Like switchDeliveryMode, this is a parameterless GET returning the new state.
     */
    @GET("v2/user/mixed-order")
    fun switchMixedOrderMode(): Single<Response<SwitchOrderType>>

    /**
     * Delete is a form POST with a String id.
     */
    @FormUrlEncoded
    @POST("v2/delivery/supply/delete-driver-history-by-id")
    fun deleteDeliveryHistoryById(@Field("id") id: String): Single<Response<Any>>

    /**
     * Sends the same six fields as newOrder but to the delivery path, parsing
     * CourierCreateResponse.
     */
    @FormUrlEncoded
    @POST("v1/order/create-delivery")
    fun createCourierOrder(@Field("location_from") locationFrom: String,
                           @Field("location_to") locationTo: String,
                           @Field("price") price: Int,
                           @Field("comment") comment: String,
                           @Field("coordinates_from") coordinates_from: String,
                           @Field("coordinates_to") coordinates_to: String): Single<Response<CourierCreateResponse>>

    /**
     * Delivery lifecycle: take, in-way and complete are GETs with the delivery id in the query,
     * each with its own response model.
     */
    @GET("v2/delivery/supply/take")
    fun driverGetDeliveryOrder(@Query("id") id: String): Single<Response<DriverGetDelivery>>

    @GET("v2/delivery/supply/in-way")
    fun driverStartDelivery(@Query("id") id: String): Single<Response<DriverStartDelivery>>

    @GET("v2/delivery/supply/complete")
    fun driverDoneDelivery(@Query("id") id: String): Single<Response<DriverDoneDelivery>>

    /**
     * Returns the driver's active delivery, if any, as GetActiveDelivery.
     */
    @GET("v2/delivery/supply/driver-active")
    fun getActiveDelivery(): Single<Response<GetActiveDelivery>>

    /**
     * Cancellation is a form POST carrying both id and reason.
     */
    @FormUrlEncoded
    @POST("v2/delivery/supply/driver-cancel")
    fun driverCancelDelivery(@Field("id") id: String, @Field("reason") reason: String): Single<Response<DriverCancelDelivery>>

    // Другие
    @GET("v2/user/switch-available")
    fun switchShift(): Single<Response<SwitchShift>>

    /**
     * Returns the driver info with shift data as DriverWithShift.
     */
    @GET("v2/driver/info")
    fun getDriverShiftInfo(): Single<Response<DriverWithShift>>

    /**
     * Posts an id and a type string, both as form fields, and parses CheckBalance.
     */
    @FormUrlEncoded
    @POST("v2/driver/check-take-order")
    fun checkBalance(@Field("id") id: String, @Field("type") type: String): Single<Response<CheckBalance>>

    /**
     * Two methods GET v1/review. This one filters by order_id, and getReviewOfDriverRide filters
     * by ride_id plus passenger_id.
     */
    @GET("v1/review")
    fun getReviewId(@Query("order_id") orderId: Int) : Single<Response<List<GetReviewResponse>>>

    @GET("v1/review")
    fun getReviewOfDriverRide(
        @Query("ride_id") rideId: Int,
        @Query("passenger_id") userId: Int
    ) : Single<Response<List<DriverRideReview>>>

    /**
     * Returns the last completed order without a comment, parsed as NoReview.
     */
    @GET("v1/order/last-completed-without-comment")
    fun getRideWithoutComment() : Single<Response<NoReview>>

    /**
     * Review id in the query, rating and comment in the body. The comment is non-null, so it is
     * always sent.
     */
    @FormUrlEncoded
    @PUT("v1/review/update")
    fun updateReviewForPassenger(
        @Query("id") id: Int,
        @Field("rating_for_driver") rating_for_driver: Int,
        @Field("comment_for_driver") comment_for_driver: String
        ) : Single<Response<Any>>

    /**
     * The parameters are named rating_for_driver and comment_for_driver, but they are sent as
     * rating_for_passenger and comment_for_passenger.
     */
    @FormUrlEncoded
    @PUT("v1/review/update")
    fun updateReviewForDriver(
        @Query("id") id: Int,
        @Field("rating_for_passenger") rating_for_driver: Int,
        @Field("comment_for_passenger") comment_for_driver: String
    ) : Single<Response<Any>>

    /**
     * Both review lists take an expand value and parse the same Review model.
     */
    @GET("v1/review/passenger")
    fun getPassengerReviews(@Query("expand") expand: String) : Single<Response<List<Review>>>

    @GET("v1/review/driver")
    fun getDriverReviews(@Query("expand") expand: String) : Single<Response<List<Review>>>

    /**
     * Multipart upload: driver_id and document_id are named parts turned into request bodies by
     * the registered converter, and file is a prebuilt part carrying its own name and content.
     */
    @Multipart
    @POST("v1/driver-document/create")
    fun uploadFile(
        @Part ("driver_id") driver_id: Int,
        @Part ("document_id") document_id: Int,
        @Part file: MultipartBody.Part): Single<Response<UploadFileResponse>>

    // Обновить аватар пользователя
    @Multipart
    @POST("v1/user/update")
    fun updateUserAvatar(
        @Part file: MultipartBody.Part
    ) : Single<Response<UserData>>

    /**
     * Mixes a query id with a multipart file part to replace an existing document.
     */
    @Multipart
    @POST("v1/driver-document/update")
    fun updateFile(
        @Query("id") fileId: Int,
        @Part file: MultipartBody.Part
    ) : Single<Response<UploadFileResponse>>

    /**
     * The car id goes in the query. color, model, number and baby_chair are all always sent in the
     * body.
     */
    @FormUrlEncoded
    @PUT("v1/car/update")
    fun updateDriverCar(
        @Query("id") car_id: Int,
        @Field("color") color: String,
        @Field("model") model: Int,
        @Field("number") number: String,
        @Field("baby_chair") baby_chair: Int
    ) : Single<Response<UpdateCar>>

    /**
     * criminal_record is an Int flag and age a String, both sent in the form body.
     */
    @FormUrlEncoded
    @PUT("v1/driver/update")
    fun updateDriverInfo(
        @Query("id") driver_id: Int,
        @Field("criminal_record") criminal_record: Int,
        @Field("age") age: String
    ) : Single<Response<UpdateDriverResponse>>

    @POST("v3/auth/send-code")
    fun registrationSendCode(@Body() sendCodeRequest: SendCodeRequest): Single<Response<RegistrationCodeResponse>>

    /**
     * Submits the registration data object to v3/auth/register.
     */
    @POST("v3/auth/register")
    fun registrationSendData(@Body() registrationDataRequest: RegistrationDataRequest): Single<Response<RegSendDataResponse>>

    /**
     * Posts the SignRequest object and parses SignInResponse.
     */
    @POST("v3/auth/login")
    fun signIn(@Body signRequest: SignRequest): Single<Response<SignInResponse>>

    /**
     * Posts the ForgotPassRequest object and parses ForgotPassResponse.
     */
    @POST("v3/auth/password-reset")
    fun forgotPass(@Body forgotPassRequest: ForgotPassRequest): Single<Response<ForgotPassResponse>>

    /**
     * v3 counterpart of saveToken that carries the token inside SaveTokenRequest.
     */
    @POST("v3/firebase/create")
    fun saveUserToken(@Body saveTokenRequest: SaveTokenRequest): Single<Response<Any>>

    /**
     * This overload of sendSupportMessage is chosen when a SupportRequest is passed.
     */
    @POST("v3/support/create")
    fun sendSupportMessage(@Body registrationDataRequest: SupportRequest): Single<Response<Any>>

    /**
     * Parameterless v3 lookups for the user's current ride, orders, history and profile.
     */
    @GET("v3/ride/passenger-active")
    fun getActiveUserIntercityRide(): Single<Response<UserActiveRide>>

    @GET("v3/user/orders-current")
    fun getCurrentTaxiOrders(): Single<Response<UserCurrentOrders>>

    @GET("v3/user/orders-history")
    fun getHistoryTaxiOrders(): Single<Response<UserHistoryTaxiOrders>>

    @GET("v3/user/info")
    fun getUserInfo(): Single<Response<UserProfile>>

    @GET("v3/ride/history")
    fun getUserIntercityHistory(): Single<Response<UserHistoryIntecity>>

    /**
     * The ride request object is serialized as the body. The reply is left untyped.
     */
    @POST("v3/ride/passenger-create")
    fun createUserIntercityRide(@Body() createIntercityRequest: CreateIntercityRequest): Single<Response<Any>>

    /**
     * Unlike the v1 ride searches, the date is sent as date rather than date_start.
     */
    @GET("v3/ride/drivers-list")
    fun getDriversRideList(
        @Query("location_from") address_from: String,
        @Query("location_to") address_to: String,
        @Query("date") date: String
        ): Single<Response<DriversRidesList>>

    @GET("v2/referral/get-ref-link")
    fun getRefferalLink(): Single<Response<ReferralLink>>

    @GET("v2/referral/get-referer-count")
    fun getCountOfInvited(): Single<Response<ReferralInvitedCount>>

    /**
     * code is nullable. A null value leaves the field out of the form entirely.
     */
    @FormUrlEncoded
    @POST("v2/referral/set-referer-code")
    fun saveReferralCode(@Field("code") code: String?): Single<Response<Any>>

    /**
     * The v3 ride cancel and complete calls send a String id form field rather than ride_id.
     */
    @FormUrlEncoded
    @POST("v3/ride/cancel")
    fun cancelUserIntercityRide(
        @Field("id") orderId: String
    ) : Single<Response<Any>>

    @FormUrlEncoded
    @POST("v3/ride/complete")
    fun doneUserIntercityRide(
        @Field("id") orderId: String
    ) : Single<Response<Any>>
}
