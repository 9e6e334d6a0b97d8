/*
 * Keeps the app's small settings and session values in one SharedPreferences file, with a getter
 * and a setter for each value and, at the end, a Kotlin property that wraps the same pair. Every
 * setter puts one entry into a shared editor and commits it at once. Every getter reads the
 * preferences and falls back to "", 0 or a default field when the key is absent. No call order is
 * required: reading before any write just yields the fallback. Android returns one preferences
 * object per name in a process, so all instances share these values.
 */
package com.dev.taxi_inqar.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds no stored values of its own. Each accessor maps to one key in the preferences named by
 * PREF_NAME. The Context is kept as a public property and used here only once, at construction, to
 * open those preferences.
 */
public class LocalData(val context: Context){

    /**
     * Public Int constants with the distinct values 1 and 2. They are never written to or read
     * from the preferences by this class.
     */
    val typeSupportMessage = 1
    val typeSupportCall = 2

    /**
     * Name of the single preferences store. Changing it makes every getter return its fallback,
     * since nothing here copies values over from the old name.
     */
    private val PREF_NAME = "taxi_inqar"
    /**
     * The key text itself is "false". It is a key name, not a stored flag. setActiveOrder and the
     * activeOrder property both use this string as the key, and changing it would leave values
     * already saved under "false" unread.
     */
    private val ACTIVE_ORDER = "false"
    /**
     * From here down, each val holds a key name, not a value. The var fields mixed in among them
     * (USER_BALANCE, ACTIVE_ORDER_CITY_PASSENGER_PHONE, CAR_ID and the like) hold the fallbacks
     * their getters return. Those getters spell their keys as string literals inside the methods
     * instead.
     */
    private val USER_NAME = "user_name"
    private val TOKEN = "token"
    private val USER_ID = "user_id"
    private val USERNAME = "username"
    private val PHONE = "phone"
    private val RATING = "rating"
    private val ROLE = "role"
    private val CITY = "city"
    private val EMAIL = "email"
    private val CITY_ID = "city_id"
    private val FIREBASE_TOKEN = "firebase_token"
    private val USER_AVATAR = "user_avatar"
    /**
     * This one key is used by both setCarNumber/getCarNumber and
     * setCarNumberRegister/getCarNumberRegister. The two pairs, and the carNumber and
     * carNumberRegister properties, all read and write one stored value, so setting either
     * overwrites the other.
     */
    private val CAR_NUMBER = "car_number"
    private val CAR_MODEL = "car_model"
    /**
     * Not a key. getUserBalance returns it as the fallback, and the key it reads is the literal
     * "USER_BALANCE". Nothing in this class assigns it, so the fallback stays 0.
     */
    private var USER_BALANCE = 0
    /**
     * The stored key is spelled "user_raiting". Values already saved live under that exact text,
     * so respelling it would leave them unread. It is a separate entry from RATING, whose key is
     * "rating".
     */
    private val USER_RATING = "user_raiting"
    private val DRIVER_RATING = "driver_raiting"
    /**
     * The key text is "register", even though the accessors speak of which activity. Lookups match
     * only this string.
     */
    private val WHICH_ACTIVITY = "register"
    private val INTERCITY_FROM = "intercity_from"
    private val INTERCITY_TO = "intercity_to"
    private val CAR_COLOR = "car_color"
    /**
     * Unlike its snake_case neighbours, this key's text is "IntercityPassOrderListFragment". The
     * value stored under it is whatever string setSelectedIntercityDriverTab receives.
     */
    private val SELECTED_INTERCITY_DRIVER_TAB = "IntercityPassOrderListFragment"
    private val SELECTED_INTERCITY_PASSENGER_TAB = "selected_intercity_passenger_tab"
    private val SELECTED_DELIVERY_TAB = "selected_delivery_tab"
    private val SELECTED_DRIVER_HISTORY_TAB = "selected_driver_history_tab"
    private val INTERCITY_ADDRESS_FROM = "intercity_address_from"
    private val INTERCITY_ADDRESS_TO = "intercity_address_to"
    private val INTERCITY_FILTER_ADDRESS_FROM = "intercity_filter_address_from"
    private val INTERCITY_FILTER_ADDRESS_TO = "intercity_filter_address_to"
    private val DRIVER_WORK_STATUS = "driver_work_status"
    private val DRIVER_WORK_STATUS_DELIVERY = "driver_work_status_delivery"
    private val MIXED_ORDER_STATUS = "mixed_order_status"
    private val ACTIVE_CORPORATE_ORDER_ID = "active_corporate_order_id"
    private val ACTIVE_ORDER_CITY_FROM = "active_order_city_from"
    private val ACTIVE_ORDER_CITY_TO = "active_order_city_to"
    private val ACTIVE_ORDER_CITY_PRICE = "active_order_city_price"
    private val ACTIVE_ORDER_CITY_OFFERED_PRICE = "active_order_city_offered_price"
    private val ACTIVE_ORDER_CITY_COMMENT = "active_order_city_comment"
    private val ACTIVE_ORDER_CITY_ADD_OPTIONS = "active_order_city_options"
    private val ACTIVE_ORDER_CITY_STATE = "active_order_state"
    /**
     * The key is "order_city_id", without the "active_" prefix its neighbours carry. The Int under
     * it is read and written only through get/setActiveOrderCityId and the activeOrderCityId
     * property.
     */
    private val ACTIVE_ORDER_CITY_ID = "order_city_id"
    private val ACTIVE_ORDER_CITY_DRIVER_ID = "active_order_driver_id"
    private val ACTIVE_ORDER_CITY_PASSENGER_ID = "active_order_passenger_id"
    /**
     * A Long fallback of 0, not a key. The passenger-phone accessors use the literal
     * "ACTIVE_ORDER_CITY_PASSENGER_PHONE", which matches this field's name rather than its value.
     */
    private var ACTIVE_ORDER_CITY_PASSENGER_PHONE : Long = 0
    private val ACTIVE_ORDER_CITY_DRIVER_NAME = "active_order_city_driver_name"
    private val ACTIVE_ORDER_CITY_DRIVER_NUMBER = "active_order_city_driver_number"
    private val ACTIVE_ORDER_CITY_DRIVER_AVATAR = "active_order_city_driver_avatar"
    private val ACTIVE_ORDER_CITY_DRIVER_PHONE = "active_order_city_driver_phone"
    private val ACTIVE_ORDER_INTERCITY_DRIVER_AVATAR = "active_order_intercity_driver_avatar"
    private val ACTIVE_ORDER_INTERCITY_DRIVER_NAME = "active_order_intercity_driver_name"
    private val ACTIVE_ORDER_CITY_USER_ADDRESS_FROM = "active_order_city_user_address_from"
    private val ACTIVE_ORDER_CITY_USER_ADDRESS_TO = "active_order_city_user_address_to"
    private val ACTIVE_ORDER_CITY_USER_AVATAR = "active_order_city_user_avatar"
    private val ACTIVE_ORDER_CITY_USER_NAME = "active_order_city_user_name"
    private val ACTIVE_ORDER_CITY_USER_ORDER_PRICE = "active_order_city_user_order_price"
    private val INTERCITY_CALL = "intercity_call"
    private val INTERCITY_CALL_NUMBER = "intercity_call_number"
    private val INTERCITY_DRIVER_RIDE_ID = "intercity_driver_ride_id"
    private val INTERCITY_DRIVER_RIDE = "intercity_driver_ride"
    private val INTERCITY_DRIVER_RIDE_FROM = "intercity_driver_ride_from"
    private val INTERCITY_DRIVER_RIDE_TO = "intercity_driver_ride_to"
    private val INTERCITY_DRIVER_RIDE_COMMENT = "intercity_driver_ride_comment"
    private val INTERCITY_PASSENGER_RIDE_ID = "intercity_passenger_ride_id"
    private val INTERCITY_PASSENGER_RIDE = "intercity_passenger_ride"
    private val INTERCITY_PASSENGER_RIDE_FROM = "intercity_passenger_ride_from"
    private val INTERCITY_PASSENGER_RIDE_TO = "intercity_passenger_ride_to"
    private val INTERCITY_PASSENGER_RIDE_COMMENT = "intercity_passenger_ride_comment"
    private val INTERCITY_PASSENGER_DATE_START = "intercity_passenger_ride_date_start"
    /**
     * Spelled "raiting" in the key text, and read and written only under that spelling.
     */
    private val ACTIVE_ORDER_CITY_DRIVER_RAITING = "active_order_city_driver_raiting"
    private val FROM_SEARCH = "from_search"
    private val TO_SEARCH = "to_search"
    private val FROM_SEARCH_LAT = "from_search_lat"
    private val FROM_SEARCH_LONG = "from_search_long"
    private val TO_SEARCH_LAT = "to_search_lat"
    private val TO_SEARCH_LONG = "to_search_long"
    /**
     * Keys are case-sensitive, so "ride_Id_From_Driver" and an all-lowercase "ride_id_from_driver"
     * would be two separate entries.
     */
    private val RIDE_ID_FROM_DRIVER = "ride_Id_From_Driver"
    private val BLOCK_REASON = "block_reason"
    private val ACTIVE_LANG_VALUE = "active_lang_value"
    private val CORPORATE_MODE = "corporate_mode"
    private val INTERCITY_ATTACHED_DRIVER_PHONE_NUMBER = "intercity_attached_driver_phone_number"
    private val ACTIVE_DRIVER_CITY_PHONE = "active_driver_city_phone"
    private val ACTIVE_LOCK_STATE = "active_lock_state"
    /**
     * Fallbacks for the Int getters whose keys are literals: "CAR_ID", "CAR_MODEL_ID",
     * "DRIVER_ID", "APP_VERSION", "LOCATION_ID" and "PERCENT". Every one is 0 except APP_VERSION.
     */
    private var CAR_ID = 0
    private var CAR_MODEL_ID = 0
    private var DRIVER_ID = 0
    /**
     * getVersion returns this when nothing is stored. A fresh install reads 31, and after
     * setVersion(40) it reads 40. Unlike the neighbouring fallbacks it is a val.
     */
    private val APP_VERSION = 31
    private var LOCATION_ID = 0
    private var PERCENT = 0

    /**
     * Opened once per instance with mode 0, which keeps the data private to the app. Reads come
     * from the in-memory copy that SharedPreferences keeps, so getters do no disk I/O.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, 0)
    /**
     * One editor is reused by every setter. Each setter puts a single entry and commits straight
     * away, so nothing stays pending between calls. commit() writes synchronously and returns a
     * Boolean that no setter checks, so a failed write is not reported to the caller.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    /**
     * The position is kept as a String. A caller storing a list index of 5 passes "5" and gets "5"
     * back.
     */
    private val RV_POSITION = "rv_position"
    /**
     * Boolean fallbacks, all false. Their keys are the literals "isCorporateDriver", "percent",
     * "isBlocked" and "IsDeleted", and each must match its exact capitalisation to find the stored
     * entry.
     */
    private var isCorporateDriver = false
    private var ACTIVE_PERCENT = false
    private var IS_BLOCKED = false
    private var IS_DELETED = false
    private val SOCKET_AUTH_KEY = "socket_auth_key"
    private val CACHE_SMS = "cache_sms"
    private val COURIER_STATUS = "courier_status"
    private val REFERRAL_RESPONSE_CODE = "referral_response_code"
    private val REFERRAL_CLICK_TIME = "referral_click_time"
    private val REFERRAL_APP_INSTALL_TIME = "referral_app_install_time"
    private val REFERRAL_EXPERIENCE_LAUNCHED = "referral_experience_launched"
    private val REFERRAL_URL = "referral_url"

    /**
     * Stores a Boolean under lowercase "percent". That is a different entry from the Int stored
     * under "PERCENT" by setPercentCount, because keys are case-sensitive. Reading either key with
     * the other's type would throw ClassCastException.
     */
    fun setIsPercent(percent: Boolean){
        editor.putBoolean("percent", percent)
        editor.commit()
    }

    /**
     * Returns false until setIsPercent has stored a value.
     */
    fun getIsPercent() : Boolean{
        return pref.getBoolean("percent", ACTIVE_PERCENT)
    }

    /**
     * The Int lands under the uppercase literal "PERCENT". The PERCENT field is only the fallback,
     * not the key.
     */
    fun setPercentCount(percentCount : Int){
        editor.putInt("PERCENT", percentCount)
        editor.commit()
    }

    /**
     * Returns 0 when nothing is stored, which a caller cannot tell apart from a stored 0.
     */
    fun getPercentCount() : Int{
        return pref.getInt("PERCENT", PERCENT)
    }

    /**
     * The five referral values are written by these setters. They are read back only through the
     * referral properties at the end of the class, which query the preferences directly.
     */
    fun setReferralUrl(referral_url : String){
        editor.putString(REFERRAL_URL, referral_url)
        editor.commit()
    }

    fun setReferralExperienceLaunched(referral_experience_launched : String){
        editor.putString(REFERRAL_EXPERIENCE_LAUNCHED, referral_experience_launched)
        editor.commit()
    }

    fun setReferralAppInstallTime(referral_app_install_time : String){
        editor.putString(REFERRAL_APP_INSTALL_TIME, referral_app_install_time)
        editor.commit()
    }

    fun setReferralResponseCode(referral_response_code : String){
        editor.putString(REFERRAL_RESPONSE_CODE, referral_response_code)
        editor.commit()
    }

    fun setReferralClickTime(referral_click_time : String){
        editor.putString(REFERRAL_CLICK_TIME, referral_click_time)
        editor.commit()
    }

    /**
     * Read back only through the cacheSms property, which returns "" before the first write.
     */
    fun setCacheSms(cache_sms : String){
        editor.putString(CACHE_SMS, cache_sms)
        editor.commit()
    }

    fun setFromSearchLat(from_search_lat : String){
        editor.putString(FROM_SEARCH_LAT, from_search_lat)
        editor.commit()
    }

    /**
     * pref.getString returns a nullable String. With "" as the default it is non-null whenever the
     * key is missing, and toString() yields a plain String. Every String getter here follows this
     * pattern, and any of them throws ClassCastException if the key holds a non-String value.
     */
    fun getFromSearchLat() : String{
        return pref.getString(FROM_SEARCH_LAT, "").toString()
    }

    /**
     * The parameter is named from_search_lat, but the value is stored under FROM_SEARCH_LONG. The
     * key, not the parameter name, decides where it lands.
     */
    fun setFromSearchLong(from_search_lat : String){
        editor.putString(FROM_SEARCH_LONG, from_search_lat)
        editor.commit()
    }

    fun getFromSearchLong() : String{
        return pref.getString(FROM_SEARCH_LONG, "").toString()
    }

    /**
     * The address and its two coordinates are three separate writes, each committed on its own. A
     * reader running between those calls can see a new address alongside the old coordinates.
     */
    fun setFromSearch(from_search : String){
        editor.putString(FROM_SEARCH, from_search)
        editor.commit()
    }

    fun getFromSearch() : String{
        return pref.getString(FROM_SEARCH, "").toString()
    }

    /**
     * The destination counterpart of the from-search group. Its address, latitude and longitude
     * are likewise separate commits under TO_SEARCH, TO_SEARCH_LAT and TO_SEARCH_LONG.
     */
    fun setToSearch(to_search : String){
        editor.putString(TO_SEARCH, to_search)
        editor.commit()
    }

    fun getToSearch() : String{
        return pref.getString(TO_SEARCH, "").toString()
    }

    fun setToSearchLat(to_search : String){
        editor.putString(TO_SEARCH_LAT, to_search)
        editor.commit()
    }

    fun getToSearchLat() : String{
        return pref.getString(TO_SEARCH_LAT, "").toString()
    }

    fun setToSearchLong(to_search : String){
        editor.putString(TO_SEARCH_LONG, to_search)
        editor.commit()
    }

    fun getToSearchLong() : String{
        return pref.getString(TO_SEARCH_LONG, "").toString()
    }

    /**
     * Returns "" from getSocketKey until the first write, never null.
     */
    fun setSocketKey(socket_auth_key : String){
        editor.putString(SOCKET_AUTH_KEY, socket_auth_key)
        editor.commit()
    }

    fun getSocketKey() : String{
        return pref.getString(SOCKET_AUTH_KEY, "").toString()
    }

    /**
     * Writes under the literal "APP_VERSION". The field with that name supplies only the fallback
     * of 31.
     */
    fun setVersion(version : Int){
        editor.putInt("APP_VERSION", version)
        editor.commit()
    }

    fun getVersion() : Int{
        return pref.getInt("APP_VERSION", this.APP_VERSION)
    }

    /**
     * getRvPosition returns "" before any write, and "".toInt() throws NumberFormatException. A
     * reader converting it back to an index needs toIntOrNull() or an emptiness check.
     */
    fun setRvPosition(rv_position : String){
        editor.putString(RV_POSITION, rv_position)
        editor.commit()
    }

    fun getRvPosition() : String{
        return pref.getString(RV_POSITION, "").toString()
    }

    fun setActiveLockState(active_lock_state : String){
        editor.putString(ACTIVE_LOCK_STATE, active_lock_state)
        editor.commit()
    }

    fun getActiveLockState() : String{
        return pref.getString(ACTIVE_LOCK_STATE, "").toString()
    }

    /**
     * Key "active_driver_city_phone". This is a separate entry from ACTIVE_ORDER_CITY_DRIVER_PHONE
     * and INTERCITY_ATTACHED_DRIVER_PHONE_NUMBER, so these three driver phones can hold different
     * values.
     */
    fun setActiveDriverPhone(active_driver_city_phone : String){
        editor.putString(ACTIVE_DRIVER_CITY_PHONE, active_driver_city_phone)
        editor.commit()
    }

    fun getActiveDriverPhone() : String{
        return pref.getString(ACTIVE_DRIVER_CITY_PHONE, "").toString()
    }

    fun setCorporateMode(corporate_mode : String){
        editor.putString(CORPORATE_MODE, corporate_mode)
        editor.commit()
    }

    fun getCorporateMode() : String{
        return pref.getString(CORPORATE_MODE, "").toString()
    }

    /**
     * This order id is stored as a String, while the active city order id is an Int under
     * "order_city_id". The two are independent entries.
     */
    fun setCorporateOrderId(active_corporate_order_id : String){
        editor.putString(ACTIVE_CORPORATE_ORDER_ID, active_corporate_order_id)
        editor.commit()
    }

    fun getCorporateOrderId() : String{
        return pref.getString(ACTIVE_CORPORATE_ORDER_ID, "").toString()
    }

    /**
     * getActiveLangValue returns "" until this setter has run once.
     */
    fun setActiveLangValue(active_lang_value : String){
        editor.putString(ACTIVE_LANG_VALUE, active_lang_value)
        editor.commit()
    }

    fun getActiveLangValue() : String{
        return pref.getString(ACTIVE_LANG_VALUE, "").toString()
    }

    /**
     * The filter addresses use their own keys, so changing them leaves INTERCITY_ADDRESS_FROM/TO
     * and INTERCITY_FROM/TO untouched.
     */
    fun setIntercityFilterAddressFrom(intercity_filter_address_from : String){
        editor.putString(INTERCITY_FILTER_ADDRESS_FROM, intercity_filter_address_from)
        editor.commit()
    }

    fun getIntercityFilterAddressFrom() : String{
        return pref.getString(INTERCITY_FILTER_ADDRESS_FROM, "").toString()
    }

    /**
     * The parameter is named for "from", but the value is stored under
     * INTERCITY_FILTER_ADDRESS_TO.
     */
    fun setIntercityFilterAddressTo(intercity_filter_address_from : String){
        editor.putString(INTERCITY_FILTER_ADDRESS_TO, intercity_filter_address_from)
        editor.commit()
    }

    fun getIntercityFilterAddressTo() : String{
        return pref.getString(INTERCITY_FILTER_ADDRESS_TO, "").toString()
    }

    /**
     * There is no matching set function. The only writer of this key is the setter of the
     * rideIdFromDriver property near the end of the class.
     */
    fun getRideIdFromDriver() : String{
        return pref.getString(RIDE_ID_FROM_DRIVER, "").toString()
    }

    fun setIntercityAtacchedDriverPhone(intercity_attached_driver_phone_number : String){
        editor.putString(INTERCITY_ATTACHED_DRIVER_PHONE_NUMBER, intercity_attached_driver_phone_number)
        editor.commit()
    }

    fun getIntercityAtacchedDriverPhone() : String{
        return pref.getString(INTERCITY_ATTACHED_DRIVER_PHONE_NUMBER, "").toString()
    }

    /**
     * Stored independently of the isBlocked flag. Nothing here ties the two, so clearing the flag
     * leaves the last reason in place.
     */
    fun setReasonOfBlock(reason : String){
        editor.putString(BLOCK_REASON, reason)
        editor.commit()
    }

    fun getReasonOfBlock() : String{
        return pref.getString(BLOCK_REASON, "").toString()
    }

    /**
     * Writes under the literal "LOCATION_ID". getLocationId falls back to the field LOCATION_ID,
     * which is 0.
     */
    fun setLocationId(location_id : Int){
        editor.putInt("LOCATION_ID", location_id)
        editor.commit()
    }

    fun getLocationId() : Int{
        return pref.getInt("LOCATION_ID", LOCATION_ID)
    }

    /**
     * The parameter shadows the field of the same name. Here isCorporateDriver means the argument,
     * so the passed value is stored and the field keeps false.
     */
    fun setIsCorporateRideDriver(isCorporateDriver : Boolean){
        editor.putBoolean("isCorporateDriver", isCorporateDriver)
        editor.commit()
    }

    /**
     * With no parameter in scope, isCorporateDriver here is the field, so the getter returns false
     * until a value is stored.
     */
    fun getIsCorporateRideDriver() : Boolean{
        return pref.getBoolean("isCorporateDriver", isCorporateDriver)
    }

    /**
     * The key is the literal "isBlocked", with a lowercase i.
     */
    fun setIsBlocked(isBlocked : Boolean){
        editor.putBoolean("isBlocked", isBlocked)
        editor.commit()
    }

    fun getIsBlocked() : Boolean{
        return pref.getBoolean("isBlocked", IS_BLOCKED)
    }

    /**
     * The key is "IsDeleted", with a capital I. Because keys are case-sensitive, "isDeleted" would
     * be a different entry.
     */
    fun setIsDeleted(deleted : Boolean){
        editor.putBoolean("IsDeleted", deleted)
        editor.commit()
    }

    fun getIsDeleted() : Boolean{
        // Falls back to the IS_DELETED field, which is false unless reassigned.
        return pref.getBoolean("IsDeleted", IS_DELETED)
    }

    /**
     * Read back through the userRaiting property, which uses the same "user_raiting" key.
     */
    fun setUserRaiting(user_raiting : String){
        editor.putString(USER_RATING, user_raiting)
        editor.commit()
    }

    fun setDriverRaiting(driver_raiting : String){
        editor.putString(DRIVER_RATING, driver_raiting)
        editor.commit()
    }

    fun setMixedOrderStatus(mixed_order_status : String){
        editor.putString(MIXED_ORDER_STATUS, mixed_order_status)
        editor.commit()
    }

    fun getMixedOrderStatus() : String{
        return pref.getString(MIXED_ORDER_STATUS, "").toString()
    }

    /**
     * Work status and delivery work status live under separate keys, so setting one never changes
     * the other.
     */
    fun setWorkStatus(driver_work_status : String){
        editor.putString(DRIVER_WORK_STATUS, driver_work_status)
        editor.commit()
    }

    fun getWorkStatus() : String{
        return pref.getString(DRIVER_WORK_STATUS, "").toString()
    }

    fun setWorkStatusDelivery(driver_work_status_delivery : String){
        editor.putString(DRIVER_WORK_STATUS_DELIVERY, driver_work_status_delivery)
        editor.commit()
    }

    fun getWorkStatusDelivery() : String{
        return pref.getString(DRIVER_WORK_STATUS_DELIVERY, "").toString()
    }

    /**
     * The parameter is named intercity_passenger_ride_id, but the value is stored under the
     * date-start key. It is read back through the intercityPassengerRideDateStart property.
     */
    fun setIntercityPassengerRideDateStart(intercity_passenger_ride_id : String){
        editor.putString(INTERCITY_PASSENGER_DATE_START, intercity_passenger_ride_id)
        editor.commit()
    }

    /**
     * Id, ride, from, to, comment and start date of the passenger intercity ride are each
     * committed on their own. Only the id and the ride have get functions; the others are read
     * through their properties.
     */
    fun setIntercityPassengerRideId(intercity_passenger_ride_id : String){
        editor.putString(INTERCITY_PASSENGER_RIDE_ID, intercity_passenger_ride_id)
        editor.commit()
    }

    fun getIntercityPassengerRideId() : String{
        return pref.getString(INTERCITY_PASSENGER_RIDE_ID, "").toString()
    }

    fun setIntercityPassengerRide(intercity_passenger_ride : String){
        editor.putString(INTERCITY_PASSENGER_RIDE, intercity_passenger_ride)
        editor.commit()
    }

    fun getIntercityPassengerRide() : String{
        return pref.getString(INTERCITY_PASSENGER_RIDE, "").toString()
    }

    fun setIntercityPassengerRideFrom(intercity_passenger_ride_from : String){
        editor.putString(INTERCITY_PASSENGER_RIDE_FROM, intercity_passenger_ride_from)
        editor.commit()
    }

    fun setIntercityPassengerRideTo(intercity_passenger_ride_to : String){
        editor.putString(INTERCITY_PASSENGER_RIDE_TO, intercity_passenger_ride_to)
        editor.commit()
    }

    fun setIntercityPassengerRideComment(intercity_passenger_ride_comment : String){
        editor.putString(INTERCITY_PASSENGER_RIDE_COMMENT, intercity_passenger_ride_comment)
        editor.commit()
    }

    /**
     * The driver-side intercity ride mirrors the passenger group with its own keys, so driver and
     * passenger values never overwrite each other.
     */
    fun setIntercityDriverRideId(intercity_driver_ride_id : String){
        editor.putString(INTERCITY_DRIVER_RIDE_ID, intercity_driver_ride_id)
        editor.commit()
    }

    fun getIntercityDriverRideId() : String{
        return pref.getString(INTERCITY_DRIVER_RIDE_ID, "").toString()
    }

    fun setIntercityDriverRide(intercity_driver_ride : String){
        editor.putString(INTERCITY_DRIVER_RIDE, intercity_driver_ride)
        editor.commit()
    }

    fun getIntercityDriverRide() : String{
        return pref.getString(INTERCITY_DRIVER_RIDE, "").toString()
    }

    fun setIntercityDriverRideFrom(intercity_driver_ride_from : String){
        editor.putString(INTERCITY_DRIVER_RIDE_FROM, intercity_driver_ride_from)
        editor.commit()
    }

    fun setIntercityDriverRideTo(intercity_driver_ride_to : String){
        editor.putString(INTERCITY_DRIVER_RIDE_TO, intercity_driver_ride_to)
        editor.commit()
    }

    fun setIntercityDriverRideComment(intercity_driver_ride_comment : String){
        editor.putString(INTERCITY_DRIVER_RIDE_COMMENT, intercity_driver_ride_comment)
        editor.commit()
    }

    /**
     * The call number and the intercity_call value are two independent strings, each "" until
     * written.
     */
    fun setIntercityCallNumber(intercity_call_number : String){
        editor.putString(INTERCITY_CALL_NUMBER, intercity_call_number)
        editor.commit()
    }

    fun getIntercityCallNumber() : String{
        return pref.getString(INTERCITY_CALL_NUMBER, "").toString()
    }

    fun setIntercityCall(intercity_call : String){
        editor.putString(INTERCITY_CALL, intercity_call)
        editor.commit()
    }

    fun getIntercityCall() : String{
        return pref.getString(INTERCITY_CALL, "").toString()
    }

    fun setActiveOrderCityUserAddressFrom(active_order_city_user_address_from : String){
        editor.putString(ACTIVE_ORDER_CITY_USER_ADDRESS_FROM, active_order_city_user_address_from)
        editor.commit()
    }

    fun getActiveOrderCityUserAddressFrom() : String{
        return pref.getString(ACTIVE_ORDER_CITY_USER_ADDRESS_FROM, "").toString()
    }

    /**
     * The parameter is named for "from", but the value is stored under
     * ACTIVE_ORDER_CITY_USER_ADDRESS_TO.
     */
    fun setActiveOrderCityUserAddressTo(active_order_city_user_address_from : String){
        editor.putString(ACTIVE_ORDER_CITY_USER_ADDRESS_TO, active_order_city_user_address_from)
        editor.commit()
    }

    fun getActiveOrderCityUserAddressTo() : String{
        return pref.getString(ACTIVE_ORDER_CITY_USER_ADDRESS_TO, "").toString()
    }

    fun setActiveOrderCityUserAvatar(active_order_city_user_avatar : String){
        editor.putString(ACTIVE_ORDER_CITY_USER_AVATAR, active_order_city_user_avatar)
        editor.commit()
    }

    fun getActiveOrderCityUserAvatar() : String{
        return pref.getString(ACTIVE_ORDER_CITY_USER_AVATAR, "").toString()
    }

    fun setActiveOrderCityUserName(active_order_city_user_name : String){
        editor.putString(ACTIVE_ORDER_CITY_USER_NAME, active_order_city_user_name)
        editor.commit()
    }

    fun getActiveOrderCityUserName() : String{
        return pref.getString(ACTIVE_ORDER_CITY_USER_NAME, "").toString()
    }

    fun setActiveOrderCityUserOrderPrice(active_order_city_user_order_price : String){
        editor.putString(ACTIVE_ORDER_CITY_USER_ORDER_PRICE, active_order_city_user_order_price)
        editor.commit()
    }

    fun getActiveOrderCityUserOrderPrice() : String{
        return pref.getString(ACTIVE_ORDER_CITY_USER_ORDER_PRICE, "").toString()
    }

    /**
     * The offered price is kept under "active_order_city_offered_price", apart from the user order
     * price and ACTIVE_ORDER_CITY_PRICE. That gives three separate price strings for the city
     * order.
     */
    fun setActiveOrderCityUserOrderOfferedPrice(active_order_city_user_order_offered_price : String){
        editor.putString(ACTIVE_ORDER_CITY_OFFERED_PRICE, active_order_city_user_order_offered_price)
        editor.commit()
    }

    fun getActiveOrderCityUserOrderOfferedPrice() : String{
        return pref.getString(ACTIVE_ORDER_CITY_OFFERED_PRICE, "").toString()
    }

    fun setActiveOrderCityDriverRaiting(active_order_city_driver_raiting : String){
        editor.putString(ACTIVE_ORDER_CITY_DRIVER_RAITING, active_order_city_driver_raiting)
        editor.commit()
    }

    fun getActiveOrderCityDriverRaiting() : String{
        return pref.getString(ACTIVE_ORDER_CITY_DRIVER_RAITING, "").toString()
    }

    /**
     * There is no get function for this key. The activeOrderCityDriverPhone property reads it
     * directly.
     */
    fun setActiveOrderCityDriverPhone(active_order_city_driver_phone : String){
        editor.putString(ACTIVE_ORDER_CITY_DRIVER_PHONE, active_order_city_driver_phone)
        editor.commit()
    }

    fun setActiveOrderCityDriverName(active_order_city_driver_name : String){
        editor.putString(ACTIVE_ORDER_CITY_DRIVER_NAME, active_order_city_driver_name)
        editor.commit()
    }

    fun getActiveOrderCityDriverName() : String{
        return pref.getString(ACTIVE_ORDER_CITY_DRIVER_NAME, "").toString()
    }

    /**
     * Read back only through the activeOrderCityDriverNumber property.
     */
    fun setActiveOrderCityDriverNumber(active_order_city_driver_number : String){
        editor.putString(ACTIVE_ORDER_CITY_DRIVER_NUMBER, active_order_city_driver_number)
        editor.commit()
    }

    fun setActiveOrderCityDriverAvatar(active_order_city_driver_avatar : String){
        editor.putString(ACTIVE_ORDER_CITY_DRIVER_AVATAR, active_order_city_driver_avatar)
        editor.commit()
    }

    fun getActiveOrderCityDriverAvatar() : String{
        return pref.getString(ACTIVE_ORDER_CITY_DRIVER_AVATAR, "").toString()
    }

    fun setActiveOrderIntercityDriverName(active_order_intercity_driver_name : String){
        editor.putString(ACTIVE_ORDER_INTERCITY_DRIVER_NAME, active_order_intercity_driver_name)
        editor.commit()
    }

    fun getActiveOrderIntercityDriverName() : String{
        return pref.getString(ACTIVE_ORDER_INTERCITY_DRIVER_NAME, "").toString()
    }

    fun setActiveOrderIntercityCityDriverAvatar(active_order_intercity_driver_avatar : String){
        editor.putString(ACTIVE_ORDER_INTERCITY_DRIVER_AVATAR, active_order_intercity_driver_avatar)
        editor.commit()
    }

    fun getActiveOrderIntercityCityDriverAvatar() : String{
        return pref.getString(ACTIVE_ORDER_INTERCITY_DRIVER_AVATAR, "").toString()
    }

    /**
     * The getter's fallback is the literal 0, so an unset driver id and a stored 0 read the same.
     */
    fun setActiveOrderCityDriverId(active_order_driver_id : Int){
        editor.putInt(ACTIVE_ORDER_CITY_DRIVER_ID, active_order_driver_id)
        editor.commit()
    }

    fun getActiveOrderCityDriverId() : Int{
        return pref.getInt(ACTIVE_ORDER_CITY_DRIVER_ID, 0)
    }

    fun setActiveOrderCityPassengerId(active_order_passenger_id : Int){
        editor.putInt(ACTIVE_ORDER_CITY_PASSENGER_ID, active_order_passenger_id)
        editor.commit()
    }

    /**
     * Stored with putLong under the literal "ACTIVE_ORDER_CITY_PASSENGER_PHONE" and read with
     * getLong, defaulting to 0. A Long keeps no leading zeros, so digits such as 0123 come back as
     * 123.
     */
    fun setActiveOrderCityPassengerPhone(active_order_passenger_phone : Long){
        editor.putLong("ACTIVE_ORDER_CITY_PASSENGER_PHONE", active_order_passenger_phone)
        editor.commit()
    }

    fun getActiveOrderCityPassengerPhone() : Long{
        return pref.getLong("ACTIVE_ORDER_CITY_PASSENGER_PHONE", ACTIVE_ORDER_CITY_PASSENGER_PHONE)
    }

    /**
     * getActiveOrderCityId returns 0 when nothing has been stored.
     */
    fun setActiveOrderCityId(active_order_id : Int){
        editor.putInt(ACTIVE_ORDER_CITY_ID, active_order_id)
        editor.commit()
    }

    fun getActiveOrderCityId() : Int{
        return pref.getInt(ACTIVE_ORDER_CITY_ID, 0)
    }

    fun setActiveOrderCityState(active_order_state : String){
        editor.putString(ACTIVE_ORDER_CITY_STATE, active_order_state)
        editor.commit()
    }

    fun getActiveOrderCityState() : String{
        return pref.getString(ACTIVE_ORDER_CITY_STATE, "").toString()
    }

    fun setActiveOrderCityFrom(active_order_city_from : String){
        editor.putString(ACTIVE_ORDER_CITY_FROM, active_order_city_from)
        editor.commit()
    }

    fun getActiveOrderCityFrom() : String{
        return pref.getString(ACTIVE_ORDER_CITY_FROM, "").toString()
    }

    fun setActiveOrderCityTo(active_order_city_to : String){
        editor.putString(ACTIVE_ORDER_CITY_TO, active_order_city_to)
        editor.commit()
    }

    fun getActiveOrderCityTo() : String{
        return pref.getString(ACTIVE_ORDER_CITY_TO, "").toString()
    }

    /**
     * Prices are stored as text, exactly as the caller formats them. No numeric check is made
     * here.
     */
    fun setActiveOrderCityPrice(active_order_city_price : String){
        editor.putString(ACTIVE_ORDER_CITY_PRICE, active_order_city_price)
        editor.commit()
    }

    fun getActiveOrderCityPrice() : String{
        return pref.getString(ACTIVE_ORDER_CITY_PRICE, "").toString()
    }

    /**
     * The comment and the options for the city order have no get functions. Their properties read
     * the keys directly.
     */
    fun setActiveOrderCityComment(active_order_city_comment : String){
        editor.putString(ACTIVE_ORDER_CITY_COMMENT, active_order_city_comment)
        editor.commit()
    }

    fun setActiveOrderCityAddOptions(active_order_city_options : String){
        editor.putString(ACTIVE_ORDER_CITY_ADD_OPTIONS, active_order_city_options)
        editor.commit()
    }

    /**
     * Stores the given text under the key "false". For example, setActiveOrder("true") stores
     * "true", and activeOrder then returns "true". What is saved is the string passed in, not a
     * Boolean.
     */
    fun setActiveOrder(active_order : String){
        editor.putString(ACTIVE_ORDER, active_order)
        editor.commit()
    }

    /**
     * These intercity addresses are read back only through the intercityAddressFrom and
     * intercityAddressTo properties.
     */
    fun setIntercityAddressFrom(intercity_address_from : String){
        editor.putString(INTERCITY_ADDRESS_FROM, intercity_address_from)
        editor.commit()
    }

    fun setIntercityAddressTo(intercity_address_to : String){
        editor.putString(INTERCITY_ADDRESS_TO, intercity_address_to)
        editor.commit()
    }

    fun setIntercityFrom(intercity_from : String){
        editor.putString(INTERCITY_FROM, intercity_from)
        editor.commit()
    }

    fun getIntercityFrom() : String{
        return pref.getString(INTERCITY_FROM, "").toString()
    }

    /**
     * Each tab selection is one string under its own key. Each tab getter returns "" before its
     * first write.
     */
    fun setSelectedIntercityDriverTab(selected_intercity_driver_tab : String){
        editor.putString(SELECTED_INTERCITY_DRIVER_TAB, selected_intercity_driver_tab)
        editor.commit()
    }

    fun getSelectedIntercityDriverTab() : String{
        return pref.getString(SELECTED_INTERCITY_DRIVER_TAB, "").toString()
    }

    fun setSelectedIntercityPassengerTab(selected_intercity_passenger_tab : String){
        editor.putString(SELECTED_INTERCITY_PASSENGER_TAB, selected_intercity_passenger_tab)
        editor.commit()
    }

    fun getSelectedIntercityPassengerTab() : String{
        return pref.getString(SELECTED_INTERCITY_PASSENGER_TAB, "").toString()
    }

    fun setSelectedDeliveryTab(selected_delilvery_tab : String){
        editor.putString(SELECTED_DELIVERY_TAB, selected_delilvery_tab)
        editor.commit()
    }

    fun getSelectedDeliveryTab() : String{
        return pref.getString(SELECTED_DELIVERY_TAB, "").toString()
    }

    fun setSelectedDriverHistoryTab(selected_driver_history_tab : String){
        editor.putString(SELECTED_DRIVER_HISTORY_TAB, selected_driver_history_tab)
        editor.commit()
    }

    fun getSelectedDriverHistoryTab() : String{
        return pref.getString(SELECTED_DRIVER_HISTORY_TAB, "").toString()
    }

    fun setCarColor(car_color : String){
        editor.putString(CAR_COLOR, car_color)
        editor.commit()
    }

    fun getCarColor() : String{
        return pref.getString(CAR_COLOR, "").toString()
    }

    /**
     * Shares the CAR_NUMBER key with setCarNumber. After setCarNumberRegister("A1"),
     * getCarNumber() also returns "A1".
     */
    fun setCarNumberRegister(car_number : String){
        editor.putString(CAR_NUMBER, car_number)
        editor.commit()
    }

    fun getCarNumberRegister() : String{
        return pref.getString(CAR_NUMBER, "").toString()
    }

    /**
     * The parameter is named intercity_from, but the value is stored under INTERCITY_TO.
     */
    fun setIntercityTo(intercity_from : String){
        editor.putString(INTERCITY_TO, intercity_from)
        editor.commit()
    }

    fun getIntercityTo() : String{
        return pref.getString(INTERCITY_TO, "").toString()
    }

    /**
     * Stored under the key text "register".
     */
    fun setWhichActivity(which_activity : String){
        editor.putString(WHICH_ACTIVITY, which_activity)
        editor.commit()
    }

    fun getWhichActivity() : String{
        return pref.getString(WHICH_ACTIVITY, "").toString()
    }

    fun setUserAvatar(user_avatar : String){
        editor.putString(USER_AVATAR, user_avatar)
        editor.commit()
    }

    fun getUserAvatar() : String{
        return pref.getString(USER_AVATAR, "").toString()
    }

    /**
     * "user_name" here and "username" in setUsername are two distinct entries despite the
     * near-identical names. Each pair reads only its own key.
     */
    fun setUserName(user_name : String){
        editor.putString(USER_NAME, user_name)
        editor.commit()
    }

    fun getUserName() : String{
        return pref.getString(USER_NAME, "").toString()
    }

    fun setFirebaseToken(firebase_token : String){
        editor.putString(FIREBASE_TOKEN, firebase_token)
        editor.commit()
    }

    fun getFirebaseToken() : String{
        return pref.getString(FIREBASE_TOKEN, "").toString()
    }

    fun setRating(rating : String){
        editor.putString(RATING, rating)
        editor.commit()
    }

    fun getRating() : String{
        return pref.getString(RATING, "").toString()
    }

    /**
     * The user's phone is kept as a String, unlike the active order passenger phone, which is
     * stored as a Long.
     */
    fun setPhone(phone : String){
        editor.putString(PHONE, phone)
        editor.commit()
    }

    fun getPhone() : String{
        return pref.getString(PHONE, "").toString()
    }

    fun setUsername(username : String){
        editor.putString(USERNAME, username)
        editor.commit()
    }

    fun getUsername() : String{
        return pref.getString(USERNAME, "").toString()
    }

    /**
     * getToken returns "" until a token has been stored.
     */
    fun setToken(token : String){
        editor.putString(TOKEN, token)
        editor.commit()
    }

    fun getToken() : String{
        return pref.getString(TOKEN, "").toString()
    }

    fun setRole(role : String){
        editor.putString(ROLE, role)
        editor.commit()
    }

    /**
     * Returns 0 when no user id has been stored.
     */
    fun getUserId() : Int{
        return pref.getInt(USER_ID, 0)
    }

    fun setUserId(userId : Int){
        editor.putInt(USER_ID, userId)
        editor.commit()
    }

    fun getCourierStatus() : String{
        return pref.getString(COURIER_STATUS, "").toString()
    }

    fun setCourierStatus(courierStatus : String){
        editor.putString(COURIER_STATUS, courierStatus)
        editor.commit()
    }

    /**
     * Writes under the literal "PASSENGER_ID". The passengerId property reads it back with a
     * literal fallback of 0.
     */
    fun setPassengerId(passengerId : Int){
        editor.putInt("PASSENGER_ID", passengerId)
        editor.commit()
    }

    /**
     * "DRIVER_ID" is a separate Int from USER_ID ("user_id") and from ACTIVE_ORDER_CITY_DRIVER_ID,
     * so all three can differ.
     */
    fun getDriverId() : Int{
        return pref.getInt("DRIVER_ID", DRIVER_ID)
    }

    fun setDriverId(driver_id : Int){
        editor.putInt("DRIVER_ID", driver_id)
        editor.commit()
    }

    fun getRole() : String{
        return pref.getString(ROLE, "").toString()
    }

    /**
     * The city name and the city id are separate entries. Updating one leaves the other as it was.
     */
    fun setCity(city : String){
        editor.putString(CITY, city)
        editor.commit()
    }

    fun getCity() : String{
        return pref.getString(CITY, "").toString()
    }

    fun setCityId(city_id : Int){
        editor.putInt(CITY_ID, city_id)
        editor.commit()
    }

    fun getCityId() : Int{
        return pref.getInt(CITY_ID, 0)
    }

    /**
     * Writes the same CAR_NUMBER entry as setCarNumberRegister, so the last of the two calls wins.
     */
    fun setCarNumber(car_number : String){
        editor.putString(CAR_NUMBER, car_number)
        editor.commit()
    }

    fun getCarNumber() : String{
        return pref.getString(CAR_NUMBER, "").toString()
    }

    /**
     * The model name and the model id under "CAR_MODEL_ID" are independent. Setting one leaves the
     * other as it was.
     */
    fun setCarModel(car_model : String){
        editor.putString(CAR_MODEL, car_model)
        editor.commit()
    }

    fun getCarModel() : String{
        return pref.getString(CAR_MODEL, "").toString()
    }

    fun getCarModelId() : Int{
        return pref.getInt("CAR_MODEL_ID", CAR_MODEL_ID)
    }

    fun setCarModelId(car_model_id : Int){
        editor.putInt("CAR_MODEL_ID", car_model_id)
        editor.commit()
    }

    /**
     * Reads the literal "CAR_ID" and returns the field CAR_ID, which is 0, when unset.
     */
    fun getCarId() : Int{
        return pref.getInt("CAR_ID", CAR_ID)
    }

    fun setCarId(car_id : Int){
        editor.putInt("CAR_ID", car_id)
        editor.commit()
    }

    /**
     * The balance is an Int under "USER_BALANCE", so only whole numbers are kept. It reads 0
     * before the first write.
     */
    fun getUserBalance() : Int{
        return pref.getInt("USER_BALANCE", USER_BALANCE)
    }

    fun setUserBalance(userBalance : Int){
        editor.putInt("USER_BALANCE", userBalance)
        editor.commit()
    }

    // The same values as properties, for the callers that read and write LocalData that way. The
    // JVM names keep each property apart from its getX()/setX() pair.
    var activeDriverPhone: String
        /**
         * Java code calls this as activeDriverPhoneProperty() to read and
         * activeDriverPhoneProperty(value) to write. The two share a name but differ in their
         * parameters. Kotlin callers simply use activeDriverPhone.
         */
        @JvmName("activeDriverPhoneProperty") get() = getActiveDriverPhone()
        @JvmName("activeDriverPhoneProperty") set(value) = setActiveDriverPhone(value)
    var activeLangValue: String
        @JvmName("activeLangValueProperty") get() = getActiveLangValue()
        @JvmName("activeLangValueProperty") set(value) = setActiveLangValue(value)
    var activeLockState: String
        @JvmName("activeLockStateProperty") get() = getActiveLockState()
        @JvmName("activeLockStateProperty") set(value) = setActiveLockState(value)
    /**
     * There is no getActiveOrder function, so this getter reads the key "false" itself. It returns
     * the stored string, or "" when unset.
     */
    var activeOrder: String
        @JvmName("activeOrderProperty") get() = pref.getString(ACTIVE_ORDER, "").toString()
        @JvmName("activeOrderProperty") set(value) = setActiveOrder(value)
    /**
     * These getters call pref directly because no get function exists for their keys. They use the
     * same "" fallback and toString() as the function getters, so both paths behave alike.
     */
    var activeOrderCityAddOptions: String
        @JvmName("activeOrderCityAddOptionsProperty") get() = pref.getString(ACTIVE_ORDER_CITY_ADD_OPTIONS, "").toString()
        @JvmName("activeOrderCityAddOptionsProperty") set(value) = setActiveOrderCityAddOptions(value)
    var activeOrderCityComment: String
        @JvmName("activeOrderCityCommentProperty") get() = pref.getString(ACTIVE_ORDER_CITY_COMMENT, "").toString()
        @JvmName("activeOrderCityCommentProperty") set(value) = setActiveOrderCityComment(value)
    var activeOrderCityDriverNumber: String
        @JvmName("activeOrderCityDriverNumberProperty") get() = pref.getString(ACTIVE_ORDER_CITY_DRIVER_NUMBER, "").toString()
        @JvmName("activeOrderCityDriverNumberProperty") set(value) = setActiveOrderCityDriverNumber(value)
    var activeOrderCityDriverPhone: String
        @JvmName("activeOrderCityDriverPhoneProperty") get() = pref.getString(ACTIVE_ORDER_CITY_DRIVER_PHONE, "").toString()
        @JvmName("activeOrderCityDriverPhoneProperty") set(value) = setActiveOrderCityDriverPhone(value)
    var activeOrderCityDriverRaiting: String
        @JvmName("activeOrderCityDriverRaitingProperty") get() = getActiveOrderCityDriverRaiting()
        @JvmName("activeOrderCityDriverRaitingProperty") set(value) = setActiveOrderCityDriverRaiting(value)
    var activeOrderCityUserOrderOfferedPrice: String
        @JvmName("activeOrderCityUserOrderOfferedPriceProperty") get() = getActiveOrderCityUserOrderOfferedPrice()
        @JvmName("activeOrderCityUserOrderOfferedPriceProperty") set(value) = setActiveOrderCityUserOrderOfferedPrice(value)
    var activeOrderCityDriverAvatar: String
        @JvmName("activeOrderCityDriverAvatarProperty") get() = getActiveOrderCityDriverAvatar()
        @JvmName("activeOrderCityDriverAvatarProperty") set(value) = setActiveOrderCityDriverAvatar(value)
    /**
     * An Int property. It yields 0 when unset, like getActiveOrderCityDriverId.
     */
    var activeOrderCityDriverId: Int
        @JvmName("activeOrderCityDriverIdProperty") get() = getActiveOrderCityDriverId()
        @JvmName("activeOrderCityDriverIdProperty") set(value) = setActiveOrderCityDriverId(value)
    var activeOrderCityDriverName: String
        @JvmName("activeOrderCityDriverNameProperty") get() = getActiveOrderCityDriverName()
        @JvmName("activeOrderCityDriverNameProperty") set(value) = setActiveOrderCityDriverName(value)
    var activeOrderCityFrom: String
        @JvmName("activeOrderCityFromProperty") get() = getActiveOrderCityFrom()
        @JvmName("activeOrderCityFromProperty") set(value) = setActiveOrderCityFrom(value)
    var activeOrderCityId: Int
        @JvmName("activeOrderCityIdProperty") get() = getActiveOrderCityId()
        @JvmName("activeOrderCityIdProperty") set(value) = setActiveOrderCityId(value)
    /**
     * Long property over the literal "ACTIVE_ORDER_CITY_PASSENGER_PHONE" key. It yields 0 when
     * unset.
     */
    var activeOrderCityPassengerPhone: Long
        @JvmName("activeOrderCityPassengerPhoneProperty") get() = getActiveOrderCityPassengerPhone()
        @JvmName("activeOrderCityPassengerPhoneProperty") set(value) = setActiveOrderCityPassengerPhone(value)
    var activeOrderCityPrice: String
        @JvmName("activeOrderCityPriceProperty") get() = getActiveOrderCityPrice()
        @JvmName("activeOrderCityPriceProperty") set(value) = setActiveOrderCityPrice(value)
    var activeOrderCityState: String
        @JvmName("activeOrderCityStateProperty") get() = getActiveOrderCityState()
        @JvmName("activeOrderCityStateProperty") set(value) = setActiveOrderCityState(value)
    var activeOrderCityTo: String
        @JvmName("activeOrderCityToProperty") get() = getActiveOrderCityTo()
        @JvmName("activeOrderCityToProperty") set(value) = setActiveOrderCityTo(value)
    var activeOrderCityUserAddressFrom: String
        @JvmName("activeOrderCityUserAddressFromProperty") get() = getActiveOrderCityUserAddressFrom()
        @JvmName("activeOrderCityUserAddressFromProperty") set(value) = setActiveOrderCityUserAddressFrom(value)
    var activeOrderCityUserAddressTo: String
        @JvmName("activeOrderCityUserAddressToProperty") get() = getActiveOrderCityUserAddressTo()
        @JvmName("activeOrderCityUserAddressToProperty") set(value) = setActiveOrderCityUserAddressTo(value)
    var activeOrderCityUserAvatar: String
        @JvmName("activeOrderCityUserAvatarProperty") get() = getActiveOrderCityUserAvatar()
        @JvmName("activeOrderCityUserAvatarProperty") set(value) = setActiveOrderCityUserAvatar(value)
    var activeOrderCityUserName: String
        @JvmName("activeOrderCityUserNameProperty") get() = getActiveOrderCityUserName()
        @JvmName("activeOrderCityUserNameProperty") set(value) = setActiveOrderCityUserName(value)
    var activeOrderCityUserOrderPrice: String
        @JvmName("activeOrderCityUserOrderPriceProperty") get() = getActiveOrderCityUserOrderPrice()
        @JvmName("activeOrderCityUserOrderPriceProperty") set(value) = setActiveOrderCityUserOrderPrice(value)
    var activeOrderIntercityCityDriverAvatar: String
        @JvmName("activeOrderIntercityCityDriverAvatarProperty") get() = getActiveOrderIntercityCityDriverAvatar()
        @JvmName("activeOrderIntercityCityDriverAvatarProperty") set(value) = setActiveOrderIntercityCityDriverAvatar(value)
    var activeOrderIntercityDriverName: String
        @JvmName("activeOrderIntercityDriverNameProperty") get() = getActiveOrderIntercityDriverName()
        @JvmName("activeOrderIntercityDriverNameProperty") set(value) = setActiveOrderIntercityDriverName(value)
    /**
     * Reads CACHE_SMS directly, since only a setter function exists for it.
     */
    var cacheSms: String
        @JvmName("cacheSmsProperty") get() = pref.getString(CACHE_SMS, "").toString()
        @JvmName("cacheSmsProperty") set(value) = setCacheSms(value)
    var carColor: String
        @JvmName("carColorProperty") get() = getCarColor()
        @JvmName("carColorProperty") set(value) = setCarColor(value)
    var carId: Int
        @JvmName("carIdProperty") get() = getCarId()
        @JvmName("carIdProperty") set(value) = setCarId(value)
    var carModel: String
        @JvmName("carModelProperty") get() = getCarModel()
        @JvmName("carModelProperty") set(value) = setCarModel(value)
    var carModelId: Int
        @JvmName("carModelIdProperty") get() = getCarModelId()
        @JvmName("carModelIdProperty") set(value) = setCarModelId(value)
    /**
     * carNumber and carNumberRegister are two properties over one stored value. Assigning either
     * changes what both return.
     */
    var carNumber: String
        @JvmName("carNumberProperty") get() = getCarNumber()
        @JvmName("carNumberProperty") set(value) = setCarNumber(value)
    var carNumberRegister: String
        @JvmName("carNumberRegisterProperty") get() = getCarNumberRegister()
        @JvmName("carNumberRegisterProperty") set(value) = setCarNumberRegister(value)
    var city: String
        @JvmName("cityProperty") get() = getCity()
        @JvmName("cityProperty") set(value) = setCity(value)
    var cityId: Int
        @JvmName("cityIdProperty") get() = getCityId()
        @JvmName("cityIdProperty") set(value) = setCityId(value)
    var corporateMode: String
        @JvmName("corporateModeProperty") get() = getCorporateMode()
        @JvmName("corporateModeProperty") set(value) = setCorporateMode(value)
    var courierStatus: String
        @JvmName("courierStatusProperty") get() = getCourierStatus()
        @JvmName("courierStatusProperty") set(value) = setCourierStatus(value)
    var driverId: Int
        @JvmName("driverIdProperty") get() = getDriverId()
        @JvmName("driverIdProperty") set(value) = setDriverId(value)
    var firebaseToken: String
        @JvmName("firebaseTokenProperty") get() = getFirebaseToken()
        @JvmName("firebaseTokenProperty") set(value) = setFirebaseToken(value)
    var fromSearch: String
        @JvmName("fromSearchProperty") get() = getFromSearch()
        @JvmName("fromSearchProperty") set(value) = setFromSearch(value)
    var fromSearchLat: String
        @JvmName("fromSearchLatProperty") get() = getFromSearchLat()
        @JvmName("fromSearchLatProperty") set(value) = setFromSearchLat(value)
    var fromSearchLong: String
        @JvmName("fromSearchLongProperty") get() = getFromSearchLong()
        @JvmName("fromSearchLongProperty") set(value) = setFromSearchLong(value)
    /**
     * The intercity address pair has only setter functions, so both property getters query the
     * preferences directly.
     */
    var intercityAddressFrom: String
        @JvmName("intercityAddressFromProperty") get() = pref.getString(INTERCITY_ADDRESS_FROM, "").toString()
        @JvmName("intercityAddressFromProperty") set(value) = setIntercityAddressFrom(value)
    var intercityAddressTo: String
        @JvmName("intercityAddressToProperty") get() = pref.getString(INTERCITY_ADDRESS_TO, "").toString()
        @JvmName("intercityAddressToProperty") set(value) = setIntercityAddressTo(value)
    var intercityAtacchedDriverPhone: String
        @JvmName("intercityAtacchedDriverPhoneProperty") get() = getIntercityAtacchedDriverPhone()
        @JvmName("intercityAtacchedDriverPhoneProperty") set(value) = setIntercityAtacchedDriverPhone(value)
    var intercityCall: String
        @JvmName("intercityCallProperty") get() = getIntercityCall()
        @JvmName("intercityCallProperty") set(value) = setIntercityCall(value)
    var intercityCallNumber: String
        @JvmName("intercityCallNumberProperty") get() = getIntercityCallNumber()
        @JvmName("intercityCallNumberProperty") set(value) = setIntercityCallNumber(value)
    var intercityDriverRide: String
        @JvmName("intercityDriverRideProperty") get() = getIntercityDriverRide()
        @JvmName("intercityDriverRideProperty") set(value) = setIntercityDriverRide(value)
    /**
     * Reads the driver ride comment directly, since only setIntercityDriverRideComment exists as a
     * function.
     */
    var intercityDriverRideComment: String
        @JvmName("intercityDriverRideCommentProperty") get() = pref.getString(INTERCITY_DRIVER_RIDE_COMMENT, "").toString()
        @JvmName("intercityDriverRideCommentProperty") set(value) = setIntercityDriverRideComment(value)
    var intercityDriverRideId: String
        @JvmName("intercityDriverRideIdProperty") get() = getIntercityDriverRideId()
        @JvmName("intercityDriverRideIdProperty") set(value) = setIntercityDriverRideId(value)
    var intercityFilterAddressFrom: String
        @JvmName("intercityFilterAddressFromProperty") get() = getIntercityFilterAddressFrom()
        @JvmName("intercityFilterAddressFromProperty") set(value) = setIntercityFilterAddressFrom(value)
    var intercityFilterAddressTo: String
        @JvmName("intercityFilterAddressToProperty") get() = getIntercityFilterAddressTo()
        @JvmName("intercityFilterAddressToProperty") set(value) = setIntercityFilterAddressTo(value)
    var intercityFrom: String
        @JvmName("intercityFromProperty") get() = getIntercityFrom()
        @JvmName("intercityFromProperty") set(value) = setIntercityFrom(value)
    var intercityPassengerRide: String
        @JvmName("intercityPassengerRideProperty") get() = getIntercityPassengerRide()
        @JvmName("intercityPassengerRideProperty") set(value) = setIntercityPassengerRide(value)
    /**
     * The passenger ride comment, start date, from and to are read directly here. Their get
     * functions do not exist, only their setters.
     */
    var intercityPassengerRideComment: String
        @JvmName("intercityPassengerRideCommentProperty") get() = pref.getString(INTERCITY_PASSENGER_RIDE_COMMENT, "").toString()
        @JvmName("intercityPassengerRideCommentProperty") set(value) = setIntercityPassengerRideComment(value)
    var intercityPassengerRideDateStart: String
        @JvmName("intercityPassengerRideDateStartProperty") get() = pref.getString(INTERCITY_PASSENGER_DATE_START, "").toString()
        @JvmName("intercityPassengerRideDateStartProperty") set(value) = setIntercityPassengerRideDateStart(value)
    var intercityPassengerRideFrom: String
        @JvmName("intercityPassengerRideFromProperty") get() = pref.getString(INTERCITY_PASSENGER_RIDE_FROM, "").toString()
        @JvmName("intercityPassengerRideFromProperty") set(value) = setIntercityPassengerRideFrom(value)
    var intercityPassengerRideId: String
        @JvmName("intercityPassengerRideIdProperty") get() = getIntercityPassengerRideId()
        @JvmName("intercityPassengerRideIdProperty") set(value) = setIntercityPassengerRideId(value)
    var intercityPassengerRideTo: String
        @JvmName("intercityPassengerRideToProperty") get() = pref.getString(INTERCITY_PASSENGER_RIDE_TO, "").toString()
        @JvmName("intercityPassengerRideToProperty") set(value) = setIntercityPassengerRideTo(value)
    var intercityTo: String
        @JvmName("intercityToProperty") get() = getIntercityTo()
        @JvmName("intercityToProperty") set(value) = setIntercityTo(value)
    /**
     * Java sees isBlockedProperty() for reading and isBlockedProperty(value) for writing, not the
     * is-/set- names Kotlin would otherwise generate.
     */
    var isBlocked: Boolean
        @JvmName("isBlockedProperty") get() = getIsBlocked()
        @JvmName("isBlockedProperty") set(value) = setIsBlocked(value)
    var isCorporateRideDriver: Boolean
        @JvmName("isCorporateRideDriverProperty") get() = getIsCorporateRideDriver()
        @JvmName("isCorporateRideDriverProperty") set(value) = setIsCorporateRideDriver(value)
    var isDeleted: Boolean
        @JvmName("isDeletedProperty") get() = getIsDeleted()
        @JvmName("isDeletedProperty") set(value) = setIsDeleted(value)
    var locationId: Int
        @JvmName("locationIdProperty") get() = getLocationId()
        @JvmName("locationIdProperty") set(value) = setLocationId(value)
    var mixedOrderStatus: String
        @JvmName("mixedOrderStatusProperty") get() = getMixedOrderStatus()
        @JvmName("mixedOrderStatusProperty") set(value) = setMixedOrderStatus(value)
    /**
     * Reads "PASSENGER_ID" with a literal fallback of 0, not a field.
     */
    var passengerId: Int
        @JvmName("passengerIdProperty") get() = pref.getInt("PASSENGER_ID", 0)
        @JvmName("passengerIdProperty") set(value) = setPassengerId(value)
    var phone: String
        @JvmName("phoneProperty") get() = getPhone()
        @JvmName("phoneProperty") set(value) = setPhone(value)
    var rating: String
        @JvmName("ratingProperty") get() = getRating()
        @JvmName("ratingProperty") set(value) = setRating(value)
    var reasonOfBlock: String
        @JvmName("reasonOfBlockProperty") get() = getReasonOfBlock()
        @JvmName("reasonOfBlockProperty") set(value) = setReasonOfBlock(value)
    /**
     * The referral values are read only here, each directly from the preferences with "" when
     * unset.
     */
    var referralAppInstallTime: String
        @JvmName("referralAppInstallTimeProperty") get() = pref.getString(REFERRAL_APP_INSTALL_TIME, "").toString()
        @JvmName("referralAppInstallTimeProperty") set(value) = setReferralAppInstallTime(value)
    var referralClickTime: String
        @JvmName("referralClickTimeProperty") get() = pref.getString(REFERRAL_CLICK_TIME, "").toString()
        @JvmName("referralClickTimeProperty") set(value) = setReferralClickTime(value)
    var referralExperienceLaunched: String
        @JvmName("referralExperienceLaunchedProperty") get() = pref.getString(REFERRAL_EXPERIENCE_LAUNCHED, "").toString()
        @JvmName("referralExperienceLaunchedProperty") set(value) = setReferralExperienceLaunched(value)
    var referralResponseCode: String
        @JvmName("referralResponseCodeProperty") get() = pref.getString(REFERRAL_RESPONSE_CODE, "").toString()
        @JvmName("referralResponseCodeProperty") set(value) = setReferralResponseCode(value)
    var referralUrl: String
        @JvmName("referralUrlProperty") get() = pref.getString(REFERRAL_URL, "").toString()
        @JvmName("referralUrlProperty") set(value) = setReferralUrl(value)
    var rideIdFromDriver: String
        @JvmName("rideIdFromDriverProperty") get() = getRideIdFromDriver()
        /**
         * There is no set function for this key, so the setter puts and commits inline, in the
         * same order every other setter uses.
         */
        @JvmName("rideIdFromDriverProperty") set(value) {
            editor.putString(RIDE_ID_FROM_DRIVER, value)
            editor.commit()
        }
    var role: String
        @JvmName("roleProperty") get() = getRole()
        @JvmName("roleProperty") set(value) = setRole(value)
    var rvPosition: String
        @JvmName("rvPositionProperty") get() = getRvPosition()
        @JvmName("rvPositionProperty") set(value) = setRvPosition(value)
    var selectedDeliveryTab: String
        @JvmName("selectedDeliveryTabProperty") get() = getSelectedDeliveryTab()
        @JvmName("selectedDeliveryTabProperty") set(value) = setSelectedDeliveryTab(value)
    var selectedIntercityDriverTab: String
        @JvmName("selectedIntercityDriverTabProperty") get() = getSelectedIntercityDriverTab()
        @JvmName("selectedIntercityDriverTabProperty") set(value) = setSelectedIntercityDriverTab(value)
    var selectedIntercityPassengerTab: String
        @JvmName("selectedIntercityPassengerTabProperty") get() = getSelectedIntercityPassengerTab()
        @JvmName("selectedIntercityPassengerTabProperty") set(value) = setSelectedIntercityPassengerTab(value)
    var socketKey: String
        @JvmName("socketKeyProperty") get() = getSocketKey()
        @JvmName("socketKeyProperty") set(value) = setSocketKey(value)
    var toSearch: String
        @JvmName("toSearchProperty") get() = getToSearch()
        @JvmName("toSearchProperty") set(value) = setToSearch(value)
    var toSearchLat: String
        @JvmName("toSearchLatProperty") get() = getToSearchLat()
        @JvmName("toSearchLatProperty") set(value) = setToSearchLat(value)
    var toSearchLong: String
        @JvmName("toSearchLongProperty") get() = getToSearchLong()
        @JvmName("toSearchLongProperty") set(value) = setToSearchLong(value)
    var token: String
        @JvmName("tokenProperty") get() = getToken()
        @JvmName("tokenProperty") set(value) = setToken(value)
    var userAvatar: String
        @JvmName("userAvatarProperty") get() = getUserAvatar()
        @JvmName("userAvatarProperty") set(value) = setUserAvatar(value)
    /**
     * Int property that shares the "USER_BALANCE" key and the 0 fallback with getUserBalance.
     */
    var userBalance: Int
        @JvmName("userBalanceProperty") get() = getUserBalance()
        @JvmName("userBalanceProperty") set(value) = setUserBalance(value)
    var userId: Int
        @JvmName("userIdProperty") get() = getUserId()
        @JvmName("userIdProperty") set(value) = setUserId(value)
    var userName: String
        @JvmName("userNameProperty") get() = getUserName()
        @JvmName("userNameProperty") set(value) = setUserName(value)
    /**
     * Reads "user_raiting" directly, since setUserRaiting has no get counterpart.
     */
    var userRaiting: String
        @JvmName("userRaitingProperty") get() = pref.getString(USER_RATING, "").toString()
        @JvmName("userRaitingProperty") set(value) = setUserRaiting(value)
    var username: String
        @JvmName("usernameProperty") get() = getUsername()
        @JvmName("usernameProperty") set(value) = setUsername(value)
    /**
     * Reads 31 until a version has been stored, through getVersion.
     */
    var version: Int
        @JvmName("versionProperty") get() = getVersion()
        @JvmName("versionProperty") set(value) = setVersion(value)
    var whichActivity: String
        @JvmName("whichActivityProperty") get() = getWhichActivity()
        @JvmName("whichActivityProperty") set(value) = setWhichActivity(value)
    var workStatus: String
        @JvmName("workStatusProperty") get() = getWorkStatus()
        @JvmName("workStatusProperty") set(value) = setWorkStatus(value)
    /**
     * The delivery work status property delegates to its function pair, so it uses the same key
     * and the same "" fallback.
     */
    var workStatusDelivery: String
        @JvmName("workStatusDeliveryProperty") get() = getWorkStatusDelivery()
        @JvmName("workStatusDeliveryProperty") set(value) = setWorkStatusDelivery(value)
}
