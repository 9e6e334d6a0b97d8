/*
 * Holds the map order form's state as LiveData shared across the map screens, and turns a map
 * point into an address through the 2GIS catalog API. searchAddress sends a Volley GET with the
 * point. On a usable reply it fills the search field and the "from" address and point together.
 * whichFragmnent names the screen the activity should show.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.base.AbstractViewModel
import com.dev.taxi_inqar.data.model.double_gis.search_location.SearchByLocationData
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import com.google.gson.Gson
import ru.dublgis.dgismobile.mapsdk.LonLat

class MapViewModel(private val scheduler: SchedulerProvider) : AbstractViewModel() {


    val whichFragmnent = MutableLiveData<String>()
    val fromValue = MutableLiveData<LonLat>()
    val fromAddressValue = MutableLiveData<String>()

    val toValue = MutableLiveData<LonLat>()
    val toAddressValue = MutableLiveData<String>()

    /**
     * Text for the address search field; searchAddress sets it to the same address it puts in
     * fromAddressValue.
     */
    val searchAddressValue = MutableLiveData<String>()

    /** The price and comment the order form hands on with its addresses. */
    val priceValue = MutableLiveData<Int>()
    val commentValue = MutableLiveData<String>()


    /**
     * lat and lon must parse as doubles, because the success path converts them. Results are
     * limited to a 1000 m radius and sorted by distance, so the first usable item is the nearest
     * one with an address.
     */
    fun searchAddress(lat: String, lon: String) {

        val catalogUrl = TaxiInqarApplication.resourses.getString(R.string.dgis_catalog_main_url)

        val searchAddressRequest = object : StringRequest(Request.Method.GET, "${catalogUrl}key=${TaxiInqarApplication.resourses.getString(R.string.dgis_geo_key)}&locale=ru_KZ&lat=$lat&lon=$lon&radius=1000&sort=distance",
                { response ->

                    response?.let {
                        // A reply whose result is null, or with no item that has address_name,
                        // posts nothing, so the LiveData keep their old values.
                        val searchByLocationData = Gson().fromJson(response, SearchByLocationData::class.java)




                        searchByLocationData.result?.apply {
                            // only the first item that has an address is used
                            items.firstOrNull { it.address_name != null }?.let {
                                searchAddressValue.postValue(it.address_name)
                                fromAddressValue.postValue(it.address_name)
                                // The point posted is the one queried, not the found item's own
                                // position, and LonLat takes lon first; postValue hands all three
                                // updates to the main thread.
                                fromValue.postValue(LonLat(lon.toDouble(), lat.toDouble()))
                            }
                        }


                    }

                },
                { error ->


                    Log.e("error is ", "$error")

                }) {}
        // The request runs asynchronously on the shared queue; a failure is only logged and leaves
        // every LiveData unchanged.
        requestQueue.add(searchAddressRequest)
    }

    companion object {
        /**
         * One queue serves all MapViewModel instances. It is created on the first search from the
         * application context, so it outlives any screen.
         */
        private val requestQueue by lazy { Volley.newRequestQueue(TaxiInqarApplication.instance.applicationContext) }
    }

}
