/*
 * Lets the user pick a point by panning a map: each time the camera stops, its target is
 * reverse-geocoded through the Google Geocoding web API, and the first part of the returned
 * address is shown as the selected address. The "destination" argument set by newInstance chooses
 * the prompt text, the screen the back arrow opens, and which LocalData fields and which
 * HomeFragment or CourierFragment argument receive the result when Done is pressed. onViewCreated
 * requests the map asynchronously. onMapReady then sets a wide starting camera, checks the
 * location permission, and installs the camera-idle listener. With permission it goes on to a
 * location-settings check and centres on the last known location; without it, it asks for
 * permission through Dexter. The Volley queue is created by the idle listener on first use and
 * stopped in onDestroy.
 */
package com.dev.taxi_inqar.util.maps

import android.Manifest
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.courier.CourierFragment
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.util.LocalData
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import java.io.IOException
import java.util.Locale

/**
 * Implements the map, marker-drag and Dexter permission callbacks itself, so each registration in
 * this class passes this instance as the listener.
 */
class NewMarkers : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerDragListener,PermissionListener {
    private lateinit var map: GoogleMap
    /**
     * Injected lazily by Koin on first access; Done writes the chosen address and its coordinates
     * into it.
     */
    private val localData: LocalData by inject()

    /**
     * Read from the arguments in onViewCreated; only "to", "from", "to_courier" and "from_courier"
     * match a branch, so any other value or null leaves the prompt as laid out and makes the back
     * arrow and Done do nothing.
     */
    var destination: String? = null
    /**
     * Chooses in onPermissionGranted between locating the device (0) and opening Places
     * autocomplete (1 for the current-place request code, any other value for the destination
     * code); it starts at 0.
     */
    private var searchType = 0
    /**
     * Camera target from the last idle event. It is null until the first idle, and Done does
     * nothing until then.
     */
    var center: LatLng? = null
    /**
     * Created by the first camera-idle event and reused by later ones; onDestroy stops it and sets
     * it back to null.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(
            R.layout.activity_draggable_markers_actvity,
            container, false
        )
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be an AppCompatActivity; the toolbar, back arrow and title are looked up
        // in the activity, not in this fragment's layout.
        val appCompatActivity : AppCompatActivity = activity as AppCompatActivity
        val toolbar : androidx.appcompat.widget.Toolbar = appCompatActivity.findViewById(R.id.toolbarMain)

        val arrowBack : ImageView = appCompatActivity.findViewById(R.id.arrowBack)
        val tvTitle : TextView = appCompatActivity.findViewById(R.id.tvTitle)

        arrowBack.visibility = View.VISIBLE
        tvTitle.visibility = View.VISIBLE

        tvTitle.text = getString(R.string.indicate_on_the_map)

        // The up button, home button and title of the action bar are turned off, so the custom
        // arrowBack and tvTitle views are the only navigation and title shown.
        appCompatActivity.setSupportActionBar(toolbar)
        appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        appCompatActivity.supportActionBar?.setHomeButtonEnabled(false)
        appCompatActivity.supportActionBar?.setDisplayShowTitleEnabled(false)

        // A map fragment already present under R.id.map is reused; only when none is found is a
        // new SupportMapFragment created and committed.
        var mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            fragmentManager!!.beginTransaction().replace(R.id.map, mapFragment).commit()
        }
        // onMapReady runs later, so the map field is only set from then on.
        mapFragment!!.getMapAsync(this)
        // Must be assigned before getLastLocation reads it.
        fusedLocationProviderClient = FusedLocationProviderClient(this.activity!!)


        destination = arguments?.getString("destination")

        // The "to"/"from" pair belongs to the HomeFragment flow and the courier pair to the
        // CourierFragment flow, as the back-arrow and Done branches below show.
        when(destination){
            "to" -> requireView().findViewById<TextView>(R.id.tvLocation).text = getString(R.string.place_to_you_located)
            "from" -> requireView().findViewById<TextView>(R.id.tvLocation).text = getString(R.string.place_where_you_located)
            "to_courier"-> requireView().findViewById<TextView>(R.id.tvLocation).text = getString(R.string.place_to_you_courier)
            "from_courier" -> requireView().findViewById<TextView>(R.id.tvLocation).text = getString(R.string.place_where_you_courier)
        }

        // Goes back by replacing the container with a fresh HomeFragment or CourierFragment that
        // has empty arguments, instead of popping the back stack, and records the transaction
        // under "NewMarkers".
        arrowBack.setOnClickListener {
            when(destination){
                "to" -> activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_fragment, HomeFragment.newInstance(false, false, "", "", "", "", ""))?.addToBackStack("NewMarkers")?.commit()
                "from" -> activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_fragment, HomeFragment.newInstance(false, false, "", "", "", "", ""))?.addToBackStack("NewMarkers")?.commit()
                "to_courier" -> activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_fragment, CourierFragment.newInstance("", ""))?.addToBackStack("NewMarkers")?.commit()
                "from_courier" -> activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container_fragment, CourierFragment.newInstance("", ""))?.addToBackStack("NewMarkers")?.commit()
            }
        }
        // Done sends the text currently in tvSelectedAddress rather than doing a new lookup. If
        // the newest geocoding request is still pending or has failed, the address from an earlier
        // idle event is sent with the newer center.
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener {
            if (center == null) return@setOnClickListener
            when(destination){
                "to" -> {
                    // For "to" the address is the seventh HomeFragment argument and for "from" the
                    // sixth; commit only schedules the transaction, so LocalData below is written
                    // before the new fragment runs.
                    activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                        R.anim.sliding_out_right,  // enter
                        R.anim.sliding_in_left  // exit
                    )?.let { it.replace(R.id.container_fragment, HomeFragment.newInstance(false, false, "", "", "", "", requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()))?.addToBackStack(null)
                        ?.commit() }
                    localData.toSearch = requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()
                    // center is non-null here because of the early return, so the stored values
                    // are the Double.toString text, for example 43.25 becomes "43.25".
                    localData.toSearchLat = center?.latitude.toString()
                    localData.toSearchLong = center?.longitude.toString()
                }
                "from" -> {
                    activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                        R.anim.sliding_out_right,  // enter
                        R.anim.sliding_in_left  // exit
                    )?.let { it.replace(R.id.container_fragment, HomeFragment.newInstance(false, false, "", "", "", requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString(), ""))?.addToBackStack(null)
                        ?.commit() }
                    localData.fromSearch = requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()
                    localData.fromSearchLat = center?.latitude.toString()
                    localData.fromSearchLong = center?.longitude.toString()
                }
                "from_courier" -> {
                    // The courier flow writes the same LocalData fields as the taxi flow:
                    // "from_courier" fills the from* fields and passes the address as the first
                    // CourierFragment argument, and "to_courier" fills the to* fields and passes
                    // it as the second.
                    activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                        R.anim.sliding_out_right,  // enter
                        R.anim.sliding_in_left  // exit
                    )?.let { it.replace(R.id.container_fragment, CourierFragment.newInstance(requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString(),""))?.addToBackStack(null)?.commit() }
                    localData.fromSearch = requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()
                    localData.fromSearchLat = center?.latitude.toString()
                    localData.fromSearchLong = center?.longitude.toString()
                }
                "to_courier" ->{
                    activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(
                        R.anim.sliding_out_right,  // enter
                        R.anim.sliding_in_left  // exit
                    )?.let { it.replace(R.id.container_fragment, CourierFragment.newInstance("", requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()))?.addToBackStack(null)?.commit() }
                    localData.toSearch = requireView().findViewById<TextView>(R.id.tvSelectedAddress).text.toString()
                    localData.toSearchLat = center?.latitude.toString()
                    localData.toSearchLong = center?.longitude.toString()
                }
            }

        }
    }
    override fun onDestroy() {
        // Stops the queue's dispatchers once the fragment is destroyed; the response listeners
        // still check view for null in case a response is delivered after the view is gone.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onMarkerDragEnd(marker: Marker?) {
        TODO("Not yet implemented")
    }

    override fun onMarkerDragStart(marker: Marker?) {
        TODO("Not yet implemented")
    }

    override fun onMarkerDrag(marker: Marker?) {
        TODO("Not yet implemented")
    }
    /**
     * Assigned in onViewCreated and read only by getLastLocation.
     */
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    override fun onMapReady(googleMap: GoogleMap) {

        map = googleMap
        // Starts on a fixed point at zoom 5, a wide view shown until a location is known;
        // setStartLocation later zooms to 17.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(48.27699471, 69.41894554), 5f))

        // Zoom controls and the my-location layer are turned on only when permission is already
        // held, because isMyLocationEnabled needs it. Otherwise Dexter asks, and
        // onPermissionGranted continues with getCurrentLocation while searchType is 0.
        if (isPermissionGiven()) {
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.isMyLocationEnabled = true
            getCurrentLocation()

        } else {
            givePermission()
        }
        googleMap.setOnMarkerDragListener(this)

        // Reverse-geocode the camera center whenever the map stops moving
        googleMap.setOnCameraIdleListener {
            // center is set before the request is sent, so Done uses the newest target even while
            // its address is still loading.
            center = googleMap.cameraPosition.target

            val queue = requestQueue ?: Volley.newRequestQueue(activity).also { requestQueue = it }
            // The latlng parameter is "lat,lng" built from Double.toString, for example
            // latlng=43.25,76.95, followed by the key, Russian as the result language and
            // partial_match.
            val url =
                "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + center?.latitude.toString() + "," + center?.longitude.toString() + "&" +
                        "key=" + getString(
                    R.string.google_api_key
                ) + "&" + "language=RU" + "&partial_match=true"
            // Every response path hides the spinner again. When idle events overlap, the response
            // that arrives last decides the shown text.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Only the part before "&key=" is logged, so the key stays out of the log.
            Log.d("geocode url", url.substringBefore("&key="))
            queue.add(StringRequest(
                Request.Method.GET,
                url,
                Response.Listener { s ->
                    try {
                        // An empty results array makes getJSONObject(0) throw JSONException; the
                        // catch then hides the spinner and leaves the shown address unchanged.
                        val resultArray = JSONObject(s).getJSONArray("results")
                        val result = resultArray.getJSONObject(0).getString("formatted_address")
                        // Responses can arrive after the view is destroyed; this check comes
                        // before requireView, which would throw in that case.
                        if (view == null) return@Listener

                        requireView().findViewById<TextView>(R.id.tvSelectedAddress).visibility = View.VISIBLE
                        // Only the text before the first ", " is kept, for example "Main St 5,
                        // City, Country" shows as "Main St 5"; an address without ", " is shown
                        // whole.
                        requireView().findViewById<TextView>(R.id.tvSelectedAddress).text = result.substringBefore(", ")
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (view == null) return@Listener
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                },
                Response.ErrorListener { error ->
                    error.printStackTrace()
                    if (view == null) return@ErrorListener
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // Network and HTTP errors hide the spinner and show a toast, leaving the
                    // previous address text in place.
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                }
            ))
        }

    }
    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        // Continuing the token lets the system permission dialog appear without a custom rationale
        // first.
        token?.continuePermissionRequest()
    }

    // Without the permission the map stays on its wide view; the user pans to the point
    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        Toast.makeText(activity, "Требуется разрешение для отображения местоположения", Toast.LENGTH_LONG).show()
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        // With searchType 0 this resumes the location flow. Otherwise it opens full-screen Places
        // autocomplete restricted to country "KZ", returning ID, name and coordinates, under the
        // request code that matches searchType.
        if (searchType == 0) {
            getCurrentLocation()
        } else {
            Toast.makeText(activity, getString(R.string.loading), Toast.LENGTH_LONG).show()

            // Initialize the SDK
            if (!Places.isInitialized()) {
                // Places is initialized only once per process, so later grants skip this call.
                Places.initialize(
                    activity!!.applicationContext,
                    getString(R.string.google_maps_key), Locale.getDefault()
                )

            }

            // Set the fields to specify which types of place data to return after the
            // user has made a selection.
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

            // Start the autocomplete intent.
            val intent = Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields
            )
                .setCountry("KZ")
                .build(activity!!)
            if (searchType == 1) {
                startActivityForResult(intent, CURRENT_PLACE_AUTOCOMPLETE_REQUEST_CODE)
            } else {
                startActivityForResult(intent, DESTINATION_PLACE_AUTOCOMPLETE_REQUEST_CODE)
            }
        }
    }



    private fun isPermissionGiven(): Boolean {

        // Only ACCESS_FINE_LOCATION is checked, so holding coarse permission alone counts as not
        // given.
        return (ActivityCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
                == PackageManager.PERMISSION_GRANTED)

    }

    private fun givePermission() {
        // Dexter reports the outcome to this fragment through the PermissionListener callbacks
        // above.
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(this)
            .check()
    }


    private fun getCurrentLocation() {
        // The request only describes the needed settings (high accuracy, 10 s interval, 2 s
        // fastest) for the check below; no location updates are started with it.
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (10000).toLong()
        locationRequest.fastestInterval = (2000).toLong()
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val result = LocationServices.getSettingsClient(activity!!)
            .checkLocationSettings(builder.build())
        result.addOnCompleteListener { task ->
            try {
                // getResult rethrows a failed check as ApiException, so failures reach the catch
                // block.
                val response = task.getResult(ApiException::class.java)
                // All location settings are satisfied. The client can initialize location
                // requests here.
                val state = response!!.locationSettingsStates
                // The last location is read only when settings are satisfied and a location is
                // reported as present; otherwise the map stays where it is.
                if (state.isLocationPresent) { //GPS and Location is On
                    getLastLocation()
                }
            } catch (exception: ApiException) {
                // Only RESOLUTION_REQUIRED is handled, by showing the system dialog for turning on
                // location under request code 43; other status codes are dropped.
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->                             // Location settings are not satisfied, but could be fixed by showing the user a dialog.
                        try {
                            // Cast to a resolvable exception.
                            val resolvable = exception as ResolvableApiException
                            // Show the dialog by calling startResolutionForResult().
                            resolvable.startResolutionForResult(
                                activity!!,
                                43
                            )
                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        } catch (e: ClassCastException) {
                            // Ignore, should be an impossible error.
                        }
                }
            }
        }
    }

    private fun getLastLocation() {
        val locationResult =
            fusedLocationProviderClient.lastLocation
        // Passing the activity scopes the listener to its lifecycle, so it is removed when the
        // activity stops.
        locationResult.addOnCompleteListener(
            activity!!
        ) { task ->
            if (task.isSuccessful && task.result != null) {
                val location = task.result
                val latitude = location!!.latitude

                // An empty address makes setStartLocation run its own Geocoder lookup.
                setStartLocation(latitude, location.longitude, "")
            } else {
                Toast.makeText(activity,"Текущее местоположение не найдено",Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Moves the camera to lat/log at zoom 17. That move ends in a camera-idle event, so the idle
     * listener fetches and shows the address for the new target.
     */
    private fun setStartLocation(lat: Double, log: Double, addr: String) {
        var address = ""
        if (addr.isEmpty()) {
            val geocoder: Geocoder
            var addresses: List<Address>
            geocoder = Geocoder(activity, Locale.getDefault())
            try {
                // If the lookup throws IOException, the exception is only logged and the camera
                // still moves below.
                addresses = geocoder.getFromLocation(lat, log, 1)
                if (addresses.isNotEmpty()) {
                    address = addresses[0].getAddressLine(0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        val cameraPosition = CameraPosition.Builder()
            .target(LatLng(lat, log))
            .zoom(17f)
            .build()
        map?.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                cameraPosition
            )
        )

    }

    companion object {
        /**
         * Request codes for the two autocomplete launches in onPermissionGranted, chosen by
         * searchType.
         */
        const val CURRENT_PLACE_AUTOCOMPLETE_REQUEST_CODE = 53
        const val DESTINATION_PLACE_AUTOCOMPLETE_REQUEST_CODE = 63

        fun newInstance (destination : String): NewMarkers {
            val fragment = NewMarkers()
            val bundle = Bundle()
            // Stored under "destination", the key onViewCreated reads back; only the four values
            // handled by the when blocks have any effect.
            bundle.putString("destination", destination)
            fragment.arguments = bundle
            return fragment
        }
    }
}
