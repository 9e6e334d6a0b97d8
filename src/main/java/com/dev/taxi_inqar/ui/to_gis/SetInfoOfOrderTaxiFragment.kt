/*
 * Runs the taxi order form. A map SDK fragment shows pickup and destination pins and a car route
 * between them, and fused location updates move the pickup pin to the device's position. Form
 * fields collect the addresses, a price and a comment, and the order button hands them to the
 * activity-scoped MapViewModel. Setup happens in onActivityCreated, which builds the location
 * request first because the settings check and the update registration both read it. The map
 * controller arrives asynchronously, so observers and location callbacks draw nothing until it is
 * stored. Two Fragment extensions at the end open bottom sheets that write the price and comment
 * back into this form's views.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.auth.afterTextChanged
import com.dev.taxi_inqar.util.Utils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.reflect.KClass

import kotlinx.android.synthetic.main.dialog_comment_to_driver.*
import kotlinx.android.synthetic.main.dialog_offer_price_user.*
import kotlinx.android.synthetic.main.fragment_set_info_of_order_taxi.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.Map
import ru.dublgis.dgismobile.mapsdk.MapFragment
import ru.dublgis.dgismobile.mapsdk.Marker
import ru.dublgis.dgismobile.mapsdk.MarkerOptions
import ru.dublgis.dgismobile.mapsdk.directions.CarRouteOptions
import ru.dublgis.dgismobile.mapsdk.directions.Directions
import ru.dublgis.dgismobile.mapsdk.directions.DirectionsOptions
import ru.dublgis.dgismobile.mapsdk.iconFromSvgAsset

/**
 * Implements View.OnClickListener itself, so the address fields, order button, location button and
 * price card all go through one onClick that picks the action by view id.
 */
class SetInfoOfOrderTaxiFragment : Fragment(), View.OnClickListener{
    /**
     * Shared through Koin's sharedViewModel, so the addresses, coordinates and order data written
     * here are seen by other fragments of the same activity, and whichFragmnent selects the next
     * fragment.
     */
    private val model: MapViewModel by sharedViewModel()
    /**
     * Null until the map fragment delivers its controller to onDGisMapReady; every drawing path
     * checks it and does nothing while it is null.
     */
    private var map: Map? = null
    /**
     * Created by the first showRoute call that has a map, then cleared and reused for every later
     * route.
     */
    private var direction: Directions? = null

    /**
     * Cleared by the first location fix drawn in showMarkerOnMap.
     */
    private var firstTime: Boolean = true

    /**
     * Each of these is hidden before a new marker is added for the same point, so repeated updates
     * keep one visible pin per point.
     */
    private var markerFrom: Marker? = null
    private var markerTo: Marker? = null
    private var markerOptionsFrom: MarkerOptions? = null
    private var markerOptionsTo: MarkerOptions? = null
    private lateinit var mainHandler: Handler
    private var mLocationRequest: LocationRequest? = null
    /**
     * Written on every fix in onLocationChanged, even before the map is ready, and read by
     * centerMap.
     */
    private var latitudeFrom: Double = 0.0
    private var longitudeFrom: Double = 0.0
    private var locationCallback: LocationCallback? = null
    /**
     * LocationRequest reads both intervals as milliseconds.
     */
    private val UPDATE_INTERVAL = (4 * 1).toLong()
    private val FASTEST_INTERVAL: Long = 2L
    /**
     * Request code that onRequestPermissionsResult accepts before it starts location updates.
     */
    private val locationPermissionCode = 50

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {

            return inflater.inflate(R.layout.fragment_set_info_of_order_taxi, container, false)
        }


    /**
     * The API 23 annotation comes from registerLocationListener, which this method can reach
     * through the settings check's success listener.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // This must run first, because showEnableLocationSetting below dereferences
        // mLocationRequest with !! and registerLocationListener passes it to the fused client.
        initLocationRequest()

        // When the activity was opened with fromSearchOnMap, the address texts already held in the
        // model are restored into both fields.
        if (activity?.intent?.getBooleanExtra("fromSearchOnMap", false)!!) {
            edFrom.setText(model.fromAddressValue.value)
            edTo.setText(model.toAddressValue.value)
        }

        // updateTextTask reposts itself every 3000 ms on the main looper. onPause removes it and
        // onResume posts it again.
        mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post(updateTextTask)


        // The ready callback hands the controller to onDGisMapReady once the SDK has loaded the
        // map.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment
        mapFragment.setMapReadyCallback{onDGisMapReady(it)}

        // LonLat takes longitude first. This point and startZoom are the camera used before any
        // location fix.
        val startPoint = LonLat(73.09782028, 49.8110701)
        val startZoom = 16.0
        val key = getString(R.string.dgis_map_key)

        mapFragment.setup(key, startPoint, 0.0, 0.0, startZoom, 0.0, 0.0, 0.0, 0.0, true)

        MapHelper.getLocation(activity!!)
        // Updates are registered only from this check's success listener, or later from
        // onActivityResult or onRequestPermissionsResult.
        showEnableLocationSetting()

        // Observed with the view's lifecycle. A value that arrives before the map is ready draws
        // no marker, and it is not replayed until the next emission.
        model.fromValue?.observe(viewLifecycleOwner, Observer<LonLat> { lat ->
            map?.let { map ->
                markerOptionsFrom = MarkerOptions(
                    LonLat(lat.lon, lat.lat),
                    iconFromSvgAsset(activity!!.assets, "ic_pick.svg"),
                    34.0 to 48.0,
                    68.0 to 68.0
                )
                // Both branches add the new pin and attach the same toast. The first branch also
                // hides the previous pin, so repeated emissions leave one visible pickup pin.
                if (markerFrom != null){
                    map.hideMarker(markerFrom!!)
                    markerFrom = map.addMarker(markerOptionsFrom!!)
                    markerFrom?.let { marker ->
                        marker.setOnClickListener {
                            Utils.toastShort(activity!!, getString(R.string.your_location))
                        }
                    }
                }else{
                    markerFrom = map.addMarker(markerOptionsFrom!!)
                    markerFrom?.let { marker ->
                        marker.setOnClickListener {
                            Utils.toastShort(activity!!, getString(R.string.your_location))
                        }
                    }
                }

            }
            // As for the destination, the route is rebuilt from the new origin.
            showRoute()
        })

        // Mirrors the pickup observer for the destination, using the same icon, the same anchor
        // sizes and the same your_location toast.
        model.toValue?.observe(viewLifecycleOwner, Observer<LonLat> { lat ->
            map?.let { map ->
                markerOptionsTo = MarkerOptions(
                    LonLat(lat.lon, lat.lat),
                    iconFromSvgAsset(activity!!.assets, "ic_pick.svg"),
                    34.0 to 48.0,
                    68.0 to 68.0
                )
                // The previous destination pin is hidden before the new one is added, so only the
                // latest destination stays visible.
                if (markerTo != null){
                    map.hideMarker(markerTo!!)
                    markerTo = map.addMarker(markerOptionsTo!!)
                    markerTo?.let { marker ->
                        marker.setOnClickListener {
                            Utils.toastShort(activity!!, getString(R.string.your_location))
                        }
                    }
                }else{
                    markerTo = map.addMarker(markerOptionsTo!!)
                    markerTo?.let { marker ->
                        marker.setOnClickListener {
                            Utils.toastShort(activity!!, getString(R.string.your_location))
                        }
                    }
                }

            }
            // showRoute is called even when map is null, and in that case it draws nothing.
            showRoute()
        }
        )

        // Address text produced by model.searchAddress, which showMarkerOnMap requests, overwrites
        // the pickup field.
        model.searchAddressValue?.observe(viewLifecycleOwner, Observer<String> { s ->
            edFrom!!.setText(s)
        })

        edFrom.setOnClickListener(this)
        edTo.setOnClickListener(this)
        orderBtn.setOnClickListener(this)
        ibLocation.setOnClickListener(this)
        iv_btn_menu.setOnClickListener(this)
        cOfferPrice.setOnClickListener(this)

        // The comments card uses its own listener instead of onClick. It opens the sheet that
        // writes into tvComment.
        cComments.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                secondCommentToDriverDialog()
            }

        })

        orderBtn.setOnClickListener(this)
    }

    /**
     * Stores the controller that every map path reads. Until this runs, observers and location
     * updates draw nothing.
     */
    private fun onDGisMapReady(controller: Map) {
        this.map?.setMaxZoom(12.0)
        this.map = controller
    }

    /* Показать маркер на карте */
    private fun showMarkerOnMap(map: Map?, location: Location?) {
        // Called from onLocationChanged on each fix. While the pickup field is empty, the fix is
        // sent for an address lookup whose answer arrives through searchAddressValue into edFrom.
        // Once the field has text, later fixes only move the pin.
        map?.run {
            if (edFrom.text.length == 0){
                model.searchAddress(location?.latitude.toString(), location?.longitude.toString())
            }
            // The pin is drawn at the device position and replaces any pickup pin placed from
            // fromValue, because both paths share markerFrom.
            markerOptionsFrom = MarkerOptions(
                LonLat(location!!.longitude, location.latitude),
                iconFromSvgAsset(activity!!.assets, "ic_pick.svg"),
                34.0 to 48.0,
                68.0 to 68.0
            )
            if (markerFrom != null){
                map.hideMarker(markerFrom!!)
                markerFrom = map.addMarker(markerOptionsFrom!!)
                markerFrom?.let { marker ->
                    marker.setOnClickListener {
                        Utils.toastShort(activity!!, getString(R.string.your_location))
                    }
                }
            }else{
                markerFrom = map.addMarker(markerOptionsFrom!!)
                markerFrom?.let { marker ->
                    marker.setOnClickListener {
                        Utils.toastShort(activity!!, getString(R.string.your_location))
                    }
                }
            }

        }

        map?.apply {
            // Only the first fix both centers and sets zoom 17, replacing the start zoom of 16.
            // After firstTime is cleared, each fix only recenters, so a zoom the user chose is
            // kept.
            if (firstTime){
                setCenter(LonLat(location!!.longitude, location.latitude))
                setZoom(17.0)
                firstTime = false
            }else{
                setCenter(LonLat(location!!.longitude, location.latitude))
            }
        }
    }

    /**
     * Asks the settings client whether device settings satisfy mLocationRequest. On success,
     * updates start at once. A resolvable failure opens the system dialog, and any other failure
     * leaves updates off.
     */
    private fun showEnableLocationSetting() {
        // Создание запроса на включение локации
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest
            .Builder()
            .addLocationRequest(mLocationRequest!!)

        val client: SettingsClient = LocationServices.getSettingsClient(activity!!)
        val task: Task<LocationSettingsResponse> = client
            .checkLocationSettings(builder.build())
        // проверка удалось ли включить локацию
        task.addOnSuccessListener(
            object: OnSuccessListener<LocationSettingsResponse>{
                override fun onSuccess(p0: LocationSettingsResponse?) {
                    registerLocationListener()
                }
            }
        )

        // проверка не удалось ли включить локацию
        task.addOnFailureListener(
            object: OnFailureListener{
                override fun onFailure(e: Exception) {
                    if (e is ResolvableApiException) {
                        try { // вызов окна на включение локации
                            // Started from this fragment with request code 50, so the outcome of
                            // the system dialog comes to onActivityResult here.
                            startIntentSenderForResult(
                                e.resolution.intentSender,
                                50, null, 0, 0, 0, null
                            )

                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }
                    }
                }
            }
        )
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun registerLocationListener() {
        // The callback passes on only the newest location of each batch. A new callback object
        // replaces the field on every call.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null && locationResult.lastLocation != null) {
                    onLocationChanged(locationResult.lastLocation)
                }
            }
        }
        // Updates are requested only on API 23 and above, and only when MapHelper.checkPermission
        // returns true. Otherwise the callback is stored without being registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MapHelper.checkPermission(activity!!)) {
                // Looper.myLooper() is the calling thread's looper. Every caller here runs on the
                // main thread, so results arrive there.
                LocationServices.getFusedLocationProviderClient(activity!!)
                    .requestLocationUpdates(
                        mLocationRequest,
                        locationCallback,
                        Looper.myLooper()
                    )
            }
        }
    }

    /**
     * Keeps the coordinates for centerMap even before the map is ready, but draws only once map is
     * set.
     */
    private fun onLocationChanged(location: Location?) {
        Log.d("onLocationChanged", "Updated Location: " +
                location?.latitude.toString() + " , " +
                location?.longitude.toString())

        location?.let {
            longitudeFrom = it.longitude
            latitudeFrom = it.latitude
            map?.let { showMarkerOnMap(it, location) }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // проверяем разрешение
        if (requestCode == locationPermissionCode
            && permissions.isNotEmpty()
            && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION) {
            // если разрешено то начинаем получать
            // обновления местоположения
            registerLocationListener()
        }
    }

    override fun onPause() {
        super.onPause()
        // A callback exists only after the settings check succeeded, the dialog returned
        // RESULT_OK, or a permission result arrived, so updates are stopped only in those cases.
        if (locationCallback != null) {
            stopLocationUpdates()
        }
        mainHandler.removeCallbacks(updateTextTask)
    }
    override fun onResume() {
        super.onResume()
        // Updates that onPause removed start again.
        if (locationCallback != null) {
            registerLocationListener()
        }
        mainHandler.post(updateTextTask)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Location was turned on in the system dialog.
        if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
            registerLocationListener()
        }
    }

    /**
     * Removes the callback held in locationCallback from the fused client.
     */
    private fun stopLocationUpdates() {
        LocationServices
            .getFusedLocationProviderClient(activity!!)
            .removeLocationUpdates(locationCallback)
    }
    /**
     * Balanced power accuracy with a 5 metre smallest displacement. A fix is delivered only after
     * the device has moved at least 5 m, whatever the intervals.
     */
    private fun initLocationRequest() {
        mLocationRequest = LocationRequest.create()
        mLocationRequest?.let {
                it.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                it.interval = UPDATE_INTERVAL
                it.fastestInterval = FASTEST_INTERVAL
                it.smallestDisplacement = 5f
        }

    }



    private val updateTextTask = object : Runnable {
        override fun run() {

            mainHandler.postDelayed(this, 3000)
        }
    }

    companion object {
        const val LOCATION_SETTING_REQUEST = 999
        @JvmStatic
        fun newInstance() = SetInfoOfOrderTaxiFragment().apply {
            arguments = Bundle()
        }

        private const val TEXT_EXTRA = "TEXT_EXTRA"

        /**
         * Opens the given MapGisActivity class and passes text under the TEXT_EXTRA key.
         */
        fun startActivity(context: Context, text: String, kClass: KClass<out MapGisActivity>) {
            context.startActivity(Intent(context, kClass.java).putExtra(
                TEXT_EXTRA, text))
        }
    }
    /**
     * The boolean given to showAddressSearchDialog is true for the pickup field and false for the
     * destination field. The field's current text is passed along only when it is non-empty.
     */
    override fun onClick(it: View?) {
        when (it?.id){
            R.id.edFrom -> {
                if (edFrom.text.toString().length > 0){
                    MapHelper.showAddressSearchDialog(activity!!.supportFragmentManager, true, edFrom.text.toString())
                }else {
                    MapHelper.showAddressSearchDialog(activity!!.supportFragmentManager, true)
                }
            }
            R.id.edTo -> {
                if (edTo.text.toString().length > 0){
                    MapHelper.showAddressSearchDialog(activity!!.supportFragmentManager, false, edTo.text.toString())
                }else {
                    MapHelper.showAddressSearchDialog(activity!!.supportFragmentManager, false)
                }
            }

            R.id.orderBtn -> orderBtnClick()
            R.id.ibLocation -> centerMap()
            R.id.cOfferPrice -> firstPriceDialog()
        }
    }

    /**
     * Returns to the last stored fix at zoom 16, the start zoom. Before any fix arrives,
     * latitudeFrom and longitudeFrom are still 0.0.
     */
    private fun centerMap() {
        map?.apply {
            setCenter(LonLat(longitudeFrom, latitudeFrom))
            setZoom(16.0)
        }
    }

    /**
     * Public, and called by both point observers. It builds the point list from fromValue and then
     * toValue, skipping whichever is unset, and centers on the pickup point when there is one.
     */
    fun showRoute() {
        if (map !== null) {
            val points = ArrayList<LonLat>()
            model.fromValue.value?.let {
                points.add(it)
                map?.setCenter(model.fromValue.value!!)
            }
            model.toValue.value?.let {
                points.add(it)
            }
            // The directions object is created once with the geo key from resources. Later calls
            // clear the drawn route before requesting a new one, so only the latest route is
            // shown.
            if (direction == null) {
                direction = map?.createDirections(DirectionsOptions(getString(R.string.dgis_geo_key)))
                direction?.carRoute(CarRouteOptions(points))
            }else{
                direction?.clear()
                direction?.carRoute(CarRouteOptions(points))
            }

        }
    }

    private fun orderBtnClick() {
        // All three fields must be non-empty. tvSetPrice is filled by the price sheet, for example
        // "1500 ₸".
        if (edFrom.text.length > 0 && edTo.text.length > 0 && tvSetPrice.text.length > 0){
            Toast.makeText(activity!!, "Все норм", Toast.LENGTH_SHORT).show()
            // FragmentTaxiDriverSearching places the order from the form as the model holds it.
            model.fromAddressValue.value = edFrom.text.toString()
            model.toAddressValue.value = edTo.text.toString()
            // Keeps only digit characters, so "1500 ₸" becomes 1500.
            model.priceValue.value = tvSetPrice.text.toString().filter { it.isDigit() }.toInt()
            model.commentValue.value = tvComment.text.toString()
            // The assignments above use value and so take effect at once. postValue delivers the
            // switch later on the main thread, after the order data is already in the model.
            model.whichFragmnent.postValue("FragmentTaxiDriverSearching")
        }else{
            Toast.makeText(activity!!, "Заполните все поля и информацию", Toast.LENGTH_SHORT).show()
        }
    }

}

// The price and comment sheets, shared with PassengerOrderFragment, which shows the same form.
    internal fun Fragment.firstPriceDialog() {
        // An extension on Fragment, so any host can open it. Its ready button writes into
        // tvOfferedPrice, tvSetPrice and cOfferPrice through synthetic imports, so the host's
        // layout must contain those ids.
        val d = BottomSheetDialog(activity!!, R.style.DialogStyle)
        d.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        d.setContentView(R.layout.dialog_offer_price_user) // Кастомный XML

        // Focus and a SHOW_IMPLICIT request bring up the keyboard on the price field as the sheet
        // opens.
        val etPrice = d.findViewById<EditText>(R.id.etPrice)
        etPrice?.requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etPrice, InputMethodManager.SHOW_IMPLICIT)

        d.show()
        // Any edit switches the ±50 buttons and the ready button to their active drawables.
        d.etPrice?.afterTextChanged {
            d.cMinusFifty?.setImageResource(R.drawable.minus50_red_white)
            d.cMinusFifty?.setBackgroundResource(R.drawable.anim_clicked_minus50_red)
            d.cPlusFifty?.setImageResource(R.drawable.plus50_green_white)
            d.cPlusFifty?.setBackgroundResource(R.drawable.anim_clicked_plus50_green)
            d.btnReadyPrice?.setBackgroundResource(R.drawable.rounded_btn_pass)


        }
        d.etPrice?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The ±50 buttons are disabled while the field is empty, so their click handlers
                // only parse non-empty text.
                if (d.findViewById<EditText>(R.id.etPrice)?.text.toString().length == 0){
                    d.findViewById<ImageButton>(R.id.cMinusFifty)!!.isEnabled = false
                    d.findViewById<ImageButton>(R.id.cPlusFifty)!!.isEnabled = false
                }else{
                    d.findViewById<ImageButton>(R.id.cMinusFifty)!!.isEnabled = true
                    d.findViewById<ImageButton>(R.id.cPlusFifty)!!.isEnabled = true
                }
            }

        })
        // Sets the starting state, because the watcher reacts only to later edits.
        if (d.etPrice?.text!!.length == 0){
            d.findViewById<ImageButton>(R.id.cMinusFifty)!!.isEnabled = false
            d.findViewById<ImageButton>(R.id.cPlusFifty)!!.isEnabled = false
        }


        d.findViewById<ImageButton>(R.id.cMinusFifty)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Minus stops at 0. For example, 120 becomes 70 and 30 becomes "0" rather than
                // -20. At 0 nothing changes.
                if (etPrice?.text.toString().toInt() > 0){
                    val num: Int = (etPrice?.text ?: null).toString().toInt() - 50
                    if (num >0){
                        etPrice?.setText(num.toString())
                    }else{
                        etPrice?.setText("0")
                    }
                }
            }
        })
        d.findViewById<ImageButton>(R.id.cPlusFifty)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Plus has no upper limit, so 120 becomes 170.
                val num: Int = etPrice?.text.toString().toInt() + 50
                etPrice?.setText(num.toString())
            }
        })

        d.findViewById<Button>(R.id.btnReadyPrice)!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Acts only on a non-empty price; otherwise the sheet stays open.
                if (etPrice?.text!!.length > 0){
                    tvOfferedPrice.text = "Стоимость "
                    val cstSet = ConstraintSet()
                    cstSet.connect(tvOfferedPrice.id, ConstraintSet.RIGHT, tvSetPrice.id, ConstraintSet.LEFT)

                    // Clones the constraints of the host's cOfferPrice layout, found through the
                    // activity, then drops tvSetPrice's end constraint and applies the result back
                    // to that layout.
                    val cstSet2 = ConstraintSet()
                    val layout = activity?.cOfferPrice
                    cstSet2.clone(layout)
                    cstSet2.clear(R.id.tvSetPrice, ConstraintSet.END)
                    cstSet2.applyTo(layout)

                    // Shown as the entered number followed by " ₸". orderBtnClick later strips
                    // this back to digits.
                    tvSetPrice.text = "${etPrice?.text ?: null} ₸"
                    tvSetPrice.visibility = View.VISIBLE
                    d.dismiss()
                }
            }
        })

    }

    /**
     * Same sheet pattern for the comment. The ready button is enabled and coloured only while the
     * text is non-empty, and confirming copies the text into the host's tvComment.
     */
    internal fun Fragment.secondCommentToDriverDialog() {
        val d = BottomSheetDialog(activity!!, R.style.DialogStyle)
        d.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        d.setContentView(R.layout.dialog_comment_to_driver) // Кастомный XML

        val etCommentToDriver = d.findViewById<EditText>(R.id.etCommentToDriver)
        etCommentToDriver?.requestFocus()
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etCommentToDriver, InputMethodManager.SHOW_IMPLICIT)

        d.show()


        d.etCommentToDriver?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (d.findViewById<EditText>(R.id.etCommentToDriver)?.text.toString().length == 0){
                    d.findViewById<Button>(R.id.btnCommentReady)!!.isEnabled = false
                    d.findViewById<Button>(R.id.btnCommentReady)!!.setBackgroundResource(R.drawable.background_for_block_grey)

                }else{
                    d.findViewById<Button>(R.id.btnCommentReady)!!.isEnabled = true
                    d.findViewById<Button>(R.id.btnCommentReady)!!.setBackgroundResource(R.drawable.rounded_btn_pass)

                }
            }

        })
        // Only disables the button. Its background stays as the layout sets it until the watcher
        // first runs.
        if (d.etCommentToDriver.text.length == 0){
            d.findViewById<Button>(R.id.btnCommentReady)!!.isEnabled = false
        }

        d.findViewById<Button>(R.id.btnCommentReady)!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // This text is what orderBtnClick later copies into model.commentValue.
                tvComment.setText(d.etCommentToDriver.text.toString())
                d.dismiss()
            }
        })
    }
