/*
 * Handles a successful location-settings check for CourierFragment. When the response reports
 * location as present, it starts the fragment's location updates. If a request was supplied, it
 * first removes the fragment's existing callback from the fused provider, so an old callback does
 * not keep getting updates.
 */
package com.dev.taxi_inqar.ui.courier

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSettingsSuccessListener<TResult>(
    private val locationRequest: LocationRequest?,
    private val fragment: CourierFragment,
) : OnSuccessListener<LocationSettingsResponse> {

    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
        val response = locationSettingsResponse?.locationSettingsStates
        if (response?.isLocationPresent!!) {
            if (locationRequest == null) fragment.startLocationUpdates()
            else {
                fragment.locationCallback?.let {
                    // activity!! requires the fragment to still be attached when this success
                    // callback runs.
                    LocationServices.getFusedLocationProviderClient(fragment.activity!!)
                        .removeLocationUpdates(it)
                }
                fragment.startLocationUpdates()
            }
        }
    }
}
