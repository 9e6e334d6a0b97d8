/*
 * Shows a Google map with one marker held at the camera's centre: each time the camera stops
 * moving, the marker is re-created there and the point is reverse-geocoded into the tvLocation
 * text view. The fine-location permission is checked once the map is ready. If it is missing,
 * Dexter asks for it and reports back to this activity. The granted callback either checks
 * location settings or, for a nonzero searchType, opens Places autocomplete. getCurrentLocation
 * first checks that the device's location settings are satisfied, and only then does
 * getLastLocation read the fused provider's last known fix.
 */
package com.dev.taxi_inqar.util.maps

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.dev.taxi_inqar.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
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

import java.io.IOException
import java.util.Locale

class DraggableMarkersActvity : AppCompatActivity(), OnMapReadyCallback, PermissionListener,
    GoogleMap.OnMarkerDragListener {

    /**
     * Assigned only in onMapReady when the map is non-null; it must not be read before that.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Null until the first camera-idle event; afterwards it holds the single marker at the map
     * centre.
     */
    private var startMarker: Marker? = null
    /**
     * 0 makes a permission grant start the current-location lookup; any other value opens
     * autocomplete instead.
     */
    private var searchType = 0
    // 1 - current loc
    // 2 - del loc

    companion object {
        /**
         * REQUEST_CHECK_SETTINGS goes to the location-settings resolution dialog; the two
         * autocomplete codes let a returned result be told apart as a current-place or a
         * destination-place search.
         */
        const val REQUEST_CHECK_SETTINGS = 43
        const val CURRENT_PLACE_AUTOCOMPLETE_REQUEST_CODE = 53
        const val DESTINATION_PLACE_AUTOCOMPLETE_REQUEST_CODE = 63
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draggable_markers_actvity)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Created before the map is ready because onMapReady may reach getLastLocation straight
        // away.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // The map is delivered later to onMapReady, with this activity as the callback.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap?) {

        // With a null map nothing is set up: no listeners are attached and googleMap stays
        // uninitialised.
        if (map != null) {

            googleMap = map
            googleMap.apply {

                // When permission is already held, the my-location layer and controls are enabled;
                // otherwise Dexter asks for it and the flow continues in onPermissionGranted or
                // onPermissionDenied. Zoom controls are only enabled in the granted branch.
                if (isPermissionGiven()) {
                    googleMap.isMyLocationEnabled = true
                    googleMap.uiSettings.isMyLocationButtonEnabled = true
                    googleMap.uiSettings.isZoomControlsEnabled = true
                    getCurrentLocation()
                } else {
                    givePermission()

                }
                // Inside apply, this refers to the GoogleMap, so the activity has to be named
                // explicitly as the drag listener.
                setOnMarkerDragListener(this@DraggableMarkersActvity)

                setOnCameraIdleListener {
                    // target is the LatLng at the centre of the visible map after a pan or zoom
                    // has finished.
                    val midLatLng = this.cameraPosition.target

                    // The two branches differ only in removing the old marker first, which keeps
                    // no more than one centre marker on the map.
                    if (startMarker != null) {
                        startMarker!!.remove()
                        val markerOptions =
                            MarkerOptions().position(midLatLng)
                        startMarker = this.addMarker(markerOptions)

                        // At most one address is requested. Only its first address line is shown,
                        // and a null or empty list leaves the previous text unchanged.
                        val geocoder = Geocoder(this@DraggableMarkersActvity, Locale.getDefault())
                        try {
                            val addresses = geocoder.getFromLocation(
                                midLatLng.latitude,
                                midLatLng.longitude, 1
                            )
                            if (!addresses.isNullOrEmpty()) {
                                val fetchedAddress = addresses[0]
                                    .getAddressLine(0)
                                findViewById<TextView>(R.id.tvLocation).text = fetchedAddress
                            }
                        } catch (e: IOException) {
                            // A geocoder I/O failure, such as no network, is only printed; the
                            // marker still moves.
                            e.printStackTrace()
                        }
                    } else {
                        // First idle event: there is no earlier marker to remove.
                        val markerOptions =
                            MarkerOptions().position(midLatLng)
                        startMarker = this.addMarker(markerOptions)

                        val geocoder = Geocoder(this@DraggableMarkersActvity, Locale.getDefault())
                        try {
                            val addresses = geocoder.getFromLocation(
                                midLatLng.latitude,
                                midLatLng.longitude, 1
                            )
                            if (!addresses.isNullOrEmpty()) {
                                val fetchedAddress = addresses[0]
                                    .getAddressLine(0)
                                findViewById<TextView>(R.id.tvLocation).text = fetchedAddress
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun onMarkerDragStart(p0: Marker) {
        Toast.makeText(this, "Изменение местоположения", Toast.LENGTH_SHORT).show()
    }

    override fun onMarkerDrag(p0: Marker) {

    }

    override fun onMarkerDragEnd(p0: Marker) {

    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse permission alone counts as not given.
     */
    private fun isPermissionGiven(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Dexter delivers the outcome to this activity's PermissionListener callbacks below.
     */
    private fun givePermission() {
        Dexter.withActivity(this)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(this).check()
    }

    /**
     * The same callback serves two flows, and searchType decides which one runs.
     */
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        when (searchType) {
            0 -> {
                getCurrentLocation()
            }
            else -> {
                Toast.makeText(this, R.string.loading, Toast.LENGTH_LONG).show()

                // Places is initialised lazily, once per process, using the maps key string and
                // the device's default locale.
                if (!Places.isInitialized())
                    Places.initialize(
                        applicationContext,
                        getString(R.string.google_maps_key),
                        Locale.getDefault()
                    )

                // Only the place ID, its name and its coordinates are asked for in the
                // autocomplete result.
                val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

                // The overlay-mode search is limited to country code KZ.
                val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .setCountry("KZ")
                    .build(this)

                // A value of 1 uses the current-place code; every other nonzero value falls
                // through to the destination code.
                when (searchType) {
                    // 1 - current place
                    1 -> startActivityForResult(intent, CURRENT_PLACE_AUTOCOMPLETE_REQUEST_CODE)
                    // 2 - destination place
                    else -> startActivityForResult(intent, DESTINATION_PLACE_AUTOCOMPLETE_REQUEST_CODE)
                }
            }
        }
    }

    override fun onPermissionRationaleShouldBeShown(
        permission: PermissionRequest?,
        token: PermissionToken?
    ) {
        // The request continues without showing any rationale first; a null token would throw
        // here.
        token!!.continuePermissionRequest()
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        Toast.makeText(
            this,
            "Требуется разрешение для отображения местоположения",
            Toast.LENGTH_LONG
        )
            .show()
        // Refusing the permission closes the activity, because the map flow depends on location.
        finish()
    }

    private fun getCurrentLocation() {

        // High accuracy, a 10 s interval and a 2 s fastest interval. The request is only used for
        // the settings check here and does not start updates.
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 10000
            fastestInterval = 2000
        }

        val builder = LocationSettingsRequest.Builder()

        builder.addLocationRequest(locationRequest)

        // Success with location present leads to getLastLocation. A RESOLUTION_REQUIRED failure
        // opens the system dialog, and every other status code is ignored.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
            .addOnCompleteListener {
                try {
                    // getResult with ApiException::class.java rethrows a failed task as
                    // ApiException, so the catch below receives it.
                    val response = it.getResult(ApiException::class.java)
                    if (response!!.locationSettingsStates.isLocationPresent) {
                        getLastLocation()
                    }

                } catch (e: ApiException) {
                    when (e.statusCode) {
                        // If the resolution intent cannot be sent or the cast fails, the error is
                        // dropped silently and no dialog appears.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            val resolvableApiException = e as ResolvableApiException
                            resolvableApiException.startResolutionForResult(
                                this,
                                REQUEST_CHECK_SETTINGS
                            )
                        } catch (exception: IntentSender.SendIntentException) {
                        } catch (classCastException: ClassCastException) {
                        }
                    }
                }
            }
    }

    private fun getLastLocation() {
        // Passing the activity ties the listener to its lifecycle, so the callback is not
        // delivered after the activity stops.
        fusedLocationProviderClient.lastLocation.addOnCompleteListener(this) {

            // A successful task with a null result, meaning no cached fix, goes to the toast
            // branch just as a failure does.
            if (it.isSuccessful && it.result != null) {
                val location: Location? = it.result
            } else {
                Toast.makeText(this, "Текущее местоположение не найдено", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }
}
