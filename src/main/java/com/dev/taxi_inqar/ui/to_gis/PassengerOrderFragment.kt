/*
 * Drives a taxi order screen on a 2GIS map: it tracks the device location, shows origin and
 * destination markers with a car route between them, and collects addresses, price and comment for
 * an order. Addresses, coordinates and order values live in a MapViewModel shared with the host
 * activity, and observers on its fromValue and toValue redraw markers and the route whenever those
 * change. Location flows from a permission request and a settings check into startLocationUpdates,
 * registerLocationListener and onLocationChanged, which moves the origin marker and recenters the
 * map. Updates are removed in onPause and requested again in onResume. The order button copies the
 * form into the shared model and swaps this fragment for FragmentTaxiDriverSearching.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.to_gis.search_by_address.AddressSuggestionFragment
import com.dev.taxi_inqar.util.Utils
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.Map
import ru.dublgis.dgismobile.mapsdk.MapFragment
import ru.dublgis.dgismobile.mapsdk.Marker
import ru.dublgis.dgismobile.mapsdk.MarkerOptions
import ru.dublgis.dgismobile.mapsdk.iconFromSvgAsset
import ru.dublgis.dgismobile.mapsdk.directions.CarRouteOptions
import ru.dublgis.dgismobile.mapsdk.directions.Directions
import ru.dublgis.dgismobile.mapsdk.directions.DirectionsOptions

class PassengerOrderFragment : Fragment(), View.OnClickListener {
    /**
     * Last fix stored by onLocationChanged and read by centerMap; both stay 0.0 until the first
     * fix arrives.
     */
    private var longitudeFrom: Double = 0.0
    private var latitudeFrom: Double = 0.0
    /**
     * Markers on the map now; when a point changes, each is hidden and a new one added rather than
     * moved.
     */
    var markerFrom: Marker? = null
    var markerTo: Marker? = null
    var markerOptionsFrom: MarkerOptions? = null
    var markerOptionsTo: MarkerOptions? = null
    /**
     * Set by onDGisMapReady; the map code below checks it for null, so nothing is drawn before the
     * map is ready.
     */
    var map: Map? = null
    /**
     * Route from the last createRoute call, cleared before the next one is built.
     */
    var direction: Directions? = null
    /**
     * Koin's sharedViewModel scopes this to the host activity, so fragments of that activity that
     * ask for it the same way get this same instance.
     */
    private val model: MapViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_info_of_order_taxi, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain).visibility =
            View.GONE

        // Kept for the menu button, which opens the drawer from the left in onClick.
        drawerLayout =
            (activity as AppCompatActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
        // Both fields are filled from the shared model only when the activity was started with
        // fromSearchOnMap set to true.
        if (activity?.intent?.getBooleanExtra("fromSearchOnMap", false)!!) {
            requireView().findViewById<EditText>(R.id.edFrom)
                .setText(model.fromAddressValue.value)

            requireView().findViewById<EditText>(R.id.edTo)
                .setText(model.toAddressValue.value)
        }
        // Created here so it is initialized before onResume posts updateTextTask.
        mainHandler = Handler(Looper.getMainLooper())
        val mapFragment: MapFragment =
            childFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment
        // The map arrives asynchronously; until then map is null and the observers below skip
        // drawing but still call createRoute, which also skips.
        mapFragment.setMapReadyCallback(this::onDGisMapReady)
        // LonLat takes longitude first, then latitude; zoom 12 shows a wide area until the first
        // fix zooms in to 17 in showMarkerOnMap.
        mapFragment.setup(
            apiKey = getString(R.string.dgis_map_key),
            initialCenter = LonLat(73.09782028, 49.8110701),
            initialZoom = 12.0,
            disableRotationByUserInteraction = true
        )

        // Asks for fine location permission if it is missing; the answer comes to
        // onRequestPermissionsResult.
        getLocation()
        // Checks the device location settings; success starts updates, a resolvable failure shows
        // the system dialog.
        showEnableLocationSetting()
        // Each new origin point replaces the origin marker; the anchor (34, 48) lies inside the 68
        // by 68 icon, horizontally centred.
        model.fromValue.observe(viewLifecycleOwner, Observer { lat ->
            if (map != null) {
                markerOptionsFrom = MarkerOptions(
                    position = LonLat(lat.lon, lat.lat),
                    icon = iconFromSvgAsset(requireActivity().assets, "ic_pick.svg"),
                    anchor = Pair(34.0, 48.0),
                    size = Pair(68.0, 68.0)
                )
                if (markerFrom != null) {
                    map!!.hideMarker(markerFrom!!)
                    markerFrom = map!!.addMarker(markerOptionsFrom!!)
                    markerFrom!!.setOnClickListener {
                        Utils.toastShort(requireActivity(), "Ваше местоположение")
                    }
                } else {
                    markerFrom = map!!.addMarker(markerOptionsFrom!!)
                    markerFrom!!.setOnClickListener {
                        Utils.toastShort(requireActivity(), "Ваше местоположение")
                    }
                }
            }
            // As for the destination, the route is rebuilt from the new origin.
            createRoute()
        })
        // Same marker handling for the destination, then the route is rebuilt with whichever
        // points are already set.
        model.toValue.observe(viewLifecycleOwner, Observer { lat ->
            if (map != null) {
                markerOptionsTo = MarkerOptions(
                    position = LonLat(lat.lon, lat.lat),
                    icon = iconFromSvgAsset(requireActivity().assets, "ic_pick.svg"),
                    anchor = Pair(34.0, 48.0),
                    size = Pair(68.0, 68.0)
                )
                if (markerTo != null) {
                    map!!.hideMarker(markerTo!!)
                    markerTo = map!!.addMarker(markerOptionsTo!!)
                    markerTo!!.setOnClickListener {
                        Utils.toastShort(requireActivity(), "Ваше местоположение")
                    }
                } else {
                    markerTo = map!!.addMarker(markerOptionsTo!!)
                    markerTo?.setOnClickListener {
                        Utils.toastShort(requireActivity(), "Ваше местоположение")
                    }
                }
            }
            createRoute()

        })

        // Any address text the model publishes here overwrites the origin field.
        model.searchAddressValue.observe(viewLifecycleOwner, Observer { searchPlace ->
            requireView().findViewById<EditText>(R.id.edFrom).setText(searchPlace)
        })

        // This fragment is the click listener for all these views; onClick dispatches on the view
        // id.
        requireView().findViewById<EditText>(R.id.edFrom).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edTo).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.orderBtn).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ibLocation).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.iv_btn_menu).setOnClickListener(this)
        requireView().findViewById<View>(R.id.cOfferPrice).setOnClickListener(this)
        requireView().findViewById<View>(R.id.cComments).setOnClickListener(this)
    }

    private fun onDGisMapReady(map: Map) {
        if (this.map != null) {
            this.map!!.setMaxZoom(12.0)
        }
        // From here on the observers, createRoute and centerMap can draw on the map.
        this.map = map
    }

    /**
     * Called for every location fix; with a null map nothing is drawn or recentered.
     */
    private fun showMarkerOnMap(omap: Map?, location: Location?) {
        if (omap != null) {
            // Only an empty origin field triggers an address lookup for the fix, so an address the
            // user already has is kept.
            if (requireView().findViewById<EditText>(R.id.edFrom).text.isEmpty()) {
                model.searchAddress(
                    location?.latitude.toString(),
                    location?.longitude.toString(),
                )
            }
            markerOptionsFrom = MarkerOptions(
                position = LonLat(location!!.longitude, location.latitude),
                icon = iconFromSvgAsset(requireActivity().assets, "ic_pick.svg"),
                anchor = Pair(34.0, 48.0),
                size = Pair(68.0, 68.0)
            )
            if (markerFrom != null) {
                omap.hideMarker(markerFrom!!)
                markerFrom = omap.addMarker(markerOptionsFrom!!)
                markerFrom!!.setOnClickListener {
                    Utils.toastShort(requireActivity(), "Ваше местоположение")
                }
            } else {
                markerFrom = omap.addMarker(markerOptionsFrom!!)
                markerFrom!!.setOnClickListener {
                    Utils.toastShort(requireActivity(), "Ваше местоположение")
                }
            }
        }
        if (omap != null) {
            // The first fix also zooms in to 17; firstTime then stays false, so later fixes only
            // recenter and keep the user's zoom.
            if (firstTime) {
                omap.setCenter(
                    LonLat(
                        location!!.longitude,
                        location.latitude
                    )
                )
                omap.setZoom(17.0)
                firstTime = false
            } else {
                omap.setCenter(
                    LonLat(
                        location!!.longitude,
                        location.latitude
                    )
                )
            }
        }
    }

    /**
     * Builds the point list origin first, then destination, skipping either that is still null;
     * for example, with only fromValue set the list holds one point. The earlier route is cleared
     * and a new Directions made with the geo key for a car route.
     */
    fun createRoute() {
        if (map != null) {
            direction?.clear()
            var pointsArray = mutableListOf<LonLat>()
            model.fromValue.value?.let {
                pointsArray.add(it)
                // Each rebuild also recenters the map on the origin.
                map?.setCenter(model.fromValue.value!!)
            }
            model.toValue.value?.let { pointsArray.add(it) }
            var apiKey = resources.getString(R.string.dgis_geo_key)

            if (direction == null) {
                direction = map?.createDirections(DirectionsOptions(apiKey))
                direction?.carRoute(CarRouteOptions(pointsArray))
            } else {
                direction = map?.createDirections(DirectionsOptions(apiKey))
                direction?.carRoute(CarRouteOptions(pointsArray))
            }
        }
    }

    /**
     * Recenters at zoom 16 on the last fix; before any fix this is LonLat(0.0, 0.0).
     */
    private fun centerMap() {
        if (map != null) {
            map!!.setCenter(LonLat(longitudeFrom, latitudeFrom))
            map!!.setZoom(16.0)
        }
    }

    /**
     * Uses balanced power accuracy, the same priority startLocationUpdates sets.
     */
    private fun showEnableLocationSetting() {
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val task: Task<LocationSettingsResponse> =
            LocationServices.getSettingsClient(requireActivity()).checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            if (it.locationSettingsStates!!.isLocationPresent) {
                if (locationRequest == null) {
                    startLocationUpdates()
                } else {
                    // The old callback is removed first, because startLocationUpdates registers a
                    // new callback object.
                    locationCallback?.let { locationCallback ->
                        LocationServices.getFusedLocationProviderClient(requireActivity())
                            .removeLocationUpdates(locationCallback)
                    }
                    startLocationUpdates()
                }
            }
        }

        // A resolvable failure shows the system dialog to turn on location. Its result comes to
        // onActivityResult here with LOCATION_SETTING_REQUEST.
        task.addOnFailureListener {
            if (it is ResolvableApiException) {
                try {
                    startIntentSenderForResult(it.resolution.intentSender, LOCATION_SETTING_REQUEST, null, 0, 0, 0, null)
                } catch (sendEx: IntentSender.SendIntentException) {
                }
            }
        }
    }

    /**
     * Unlike checkPermission, this only reads the grant and never asks the user.
     */
    private fun isPermissionGiven(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity().applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Replaces mLocationRequest with a fresh request each call, then registers a new listener with
     * it.
     */
    @SuppressLint("NewApi", "MissingPermission")
    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
        mLocationRequest?.run {
            // Use balanced power accuracy
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // Set the update interval
            interval = UPDATE_INTERVAL
            // Set the fastest update interval
            fastestInterval = FASTEST_INTERVAL
        }
        val builder = LocationSettingsRequest.Builder()
        mLocationRequest?.let { builder.addLocationRequest(it) }
        val locationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(requireActivity())
        settingsClient.checkLocationSettings(locationSettingsRequest)
        registerLocationListener()

    }

    @SuppressLint("MissingPermission")
    private fun registerLocationListener() {
        // A new callback per call; onPause and onResume use whichever callback was stored last.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Results without a last location are dropped.
                if (locationResult != null && locationResult.lastLocation != null) {
                    onLocationChanged(locationResult.lastLocation)
                }
            }
        }
        // Below API 23 no updates are requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                LocationServices.getFusedLocationProviderClient(requireActivity())
                    .requestLocationUpdates(
                        mLocationRequest,
                        locationCallback, Looper.myLooper()
                    )
            }
        }
    }

    /**
     * Stores the fix for centerMap and moves the origin marker to it.
     */
    private fun onLocationChanged(location: Location?) {
        Log.d(
            "onLocationChanged",
            "Updated Location: " + location?.latitude + " , " + location?.longitude
        )
        if (location != null) {
            longitudeFrom = location.longitude
            latitudeFrom = location.latitude
            showMarkerOnMap(map, location)
        }

    }

    /**
     * Returns false and asks for the permission at once when it is not granted, so the caller must
     * wait for the permission result.
     */
    private fun checkPermission(): Boolean {
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            requestPermissions()
            return false
        }
    }

    /**
     * Requests through the activity, with the same code 50 as getLocation.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            locationPermissionCode
        )
    }


    @Deprecated("Deprecated in Java")
    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission name and its grant result are matched. The grant is checked
        // again inside registerLocationListener before updates are requested.
        if (requestCode == locationPermissionCode
            && permissions.isNotEmpty() && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // Registers a new callback now that permission exists.
            registerLocationListener()
            if (map != null && !isPermissionGiven()) {
                getLocation()
            }
        }
    }

    /**
     * Requests permission only when it is missing, and only on API 23 and later.
     */
    private fun getLocation() {
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationPermissionCode
                )
            }
        }
    }

    /**
     * Stops location updates and the repeating handler task while the fragment is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .removeLocationUpdates(locationCallback!!)
        }
        mainHandler.removeCallbacks(updateTextTask)
    }


    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        // Requests updates again only if a listener was registered before and permission is still
        // granted.
        if (locationCallback != null && mLocationRequest != null && isPermissionGiven()) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .requestLocationUpdates(mLocationRequest, locationCallback!!, Looper.myLooper())
        }
        // Restarts the five-second loop that onPause stopped.
        mainHandler.post(updateTextTask)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Location was turned on in the system dialog.
        if (requestCode == LOCATION_SETTING_REQUEST && resultCode == Activity.RESULT_OK) {
            startLocationUpdates()
        }
    }

    companion object {
        /**
         * Launches the given MapGisActivity subclass with the text under TEXT_EXTRA.
         */
        fun startActivity(context: Context, text: String, kClass: KClass<out MapGisActivity>) {
            val intent = Intent(context, kClass.java)
            intent.putExtra(TEXT_EXTRA, text)
            context.startActivity(intent)

        }

        const val TEXT_EXTRA = "TEXT_EXTRA"
        /**
         * Request code that links the location settings dialog to onActivityResult.
         */
        const val LOCATION_SETTING_REQUEST = 999

    }

    private lateinit var mainHandler: Handler
    private var drawerLayout: DrawerLayout? = null
    /**
     * Reschedules itself every 5000 ms on the main looper until onPause removes it.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            mainHandler.postDelayed(this, 5000)
        }
    }

    private var mLocationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    /**
     * Location update intervals in milliseconds, passed to LocationRequest in
     * startLocationUpdates.
     */
    private val UPDATE_INTERVAL = 10L
    private val FASTEST_INTERVAL = 5L
    /**
     * True until the first fix has been shown, which zooms the map in.
     */
    private var firstTime = true
    /**
     * Request code for fine location permission, matched in onRequestPermissionsResult.
     */
    private val locationPermissionCode = 50
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.location -> {
                centerMap()
            }
            R.id.ibLocation -> {
                centerMap()
            }
            R.id.edFrom -> {
                // The suggestion dialog is shown on the activity's fragment manager; the "from"
                // flag set to true marks it as the origin field.
                val dialogFragment = AddressSuggestionFragment()
                val bundle = Bundle()
                bundle.putBoolean("from", true)
                // currentValue is passed only when the field has text, so an empty field opens the
                // dialog without a starting value.
                if (requireView().findViewById<EditText>(R.id.edFrom).text.toString().isNotEmpty()) {
                    bundle.putString(
                        "currentValue",
                        requireView().findViewById<EditText>(R.id.edFrom).text.toString()
                    )
                }
                dialogFragment.arguments = bundle
                dialogFragment.show(requireActivity().supportFragmentManager, "search_dialog")
            }
            R.id.edTo -> {
                val dialogFragment = AddressSuggestionFragment()
                val bundle = Bundle()
                // The same dialog with "from" set to false edits the destination.
                bundle.putBoolean("from", false)
                if (requireView().findViewById<EditText>(R.id.edTo).text.toString().isNotEmpty()) {
                    bundle.putString(
                        "currentValue",
                        requireView().findViewById<EditText>(R.id.edTo).text.toString()
                    )
                }
                dialogFragment.arguments = bundle
                dialogFragment.show(requireActivity().supportFragmentManager, "search_dialog")
            }
            R.id.iv_btn_menu -> {
                drawerLayout?.openDrawer(Gravity.LEFT)

            }
            R.id.cOfferPrice -> firstPriceDialog()
            R.id.cComments -> secondCommentToDriverDialog()
            // As on MapGisActivity's form: from, to and price must be set, then the search step
            // places the order in this fragment's place.
            R.id.orderBtn -> {
                val edFrom = requireView().findViewById<EditText>(R.id.edFrom)
                val edTo = requireView().findViewById<EditText>(R.id.edTo)
                val tvSetPrice = requireView().findViewById<TextView>(R.id.tvSetPrice)
                // All three texts must be non-empty; otherwise only a short toast is shown and
                // nothing is stored.
                if (edFrom.text.isNotEmpty() && edTo.text.isNotEmpty() && tvSetPrice.text.isNotEmpty()) {
                    model.fromAddressValue.value = edFrom.text.toString()
                    model.toAddressValue.value = edTo.text.toString()
                    // Keeps only digits before parsing, so a price text of "1 500" is stored as
                    // 1500.
                    model.priceValue.value = tvSetPrice.text.toString().filter { it.isDigit() }.toInt()
                    model.commentValue.value = requireView().findViewById<TextView>(R.id.tvComment).text.toString()
                    // The fragment's id is the container it sits in, so the searching fragment
                    // takes its place there and back returns to this form.
                    parentFragmentManager.beginTransaction().replace(id, FragmentTaxiDriverSearching())
                        .addToBackStack(null).commit()
                } else {
                    Utils.toastShort(requireActivity(), "Заполните все поля и информацию")
                }
            }

        }

    }
}
