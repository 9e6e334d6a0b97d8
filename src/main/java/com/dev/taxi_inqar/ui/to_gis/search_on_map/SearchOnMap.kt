/*
 * Lets the user pick a pickup or destination point by panning a map: each time the map center
 * moves, the address at that center is fetched over HTTP, shown in tvAddress, and posted with the
 * point to the view model. The "from" extra chooses whether the view model's from values or its to
 * values are used. onCreate configures the map fragment, and the map controller arrives later in
 * onDGisMapReady, which installs the center listener. Done returns the last stored point and the
 * shown address as the activity result.
 */
package com.dev.taxi_inqar.ui.to_gis.search_on_map

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.double_gis.search_location.SearchByLocationData
import com.dev.taxi_inqar.ui.to_gis.MapGisActivity
import com.dev.taxi_inqar.ui.to_gis.MapViewModel
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_search_on_map.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.Map
import ru.dublgis.dgismobile.mapsdk.MapFragment

class SearchOnMap : AppCompatActivity() {
    private var map: Map? = null
    private var requestQueue: RequestQueue? = null
    private val model: MapViewModel by viewModel()
    /**
     * Set from the "from" extra in onCreate, with false as the default, so the !! reads below
     * always see a value.
     */
    var from: Boolean? = false

    private val fromBottom: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.from_bottom_anim)
    }

    private val toBottom: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.to_bottom_anim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_on_map)

        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment
        // Until this callback runs, map is null and every map?. call in this class does nothing.
        mapFragment.setMapReadyCallback(::onDGisMapReady)
        from = intent.getBooleanExtra("from", false)
        val mapKey = getString(R.string.dgis_map_key)
        mapFragment.setup(
            apiKey = mapKey,
            center = LonLat(73.09782028, 49.8110701),
            zoom = 17.0
        )

        // If the map is not ready yet, centerMap has no effect here, and onDGisMapReady repeats
        // the centering once the controller exists.
        if (from!!) {
            centerMap(model.fromValue?.value)
        } else {
            centerMap(model.toValue?.value)
        }
        mapOf<Int, (View) -> Unit>(
            R.id.zoom_in to ::zoomInMap,
            R.id.zoom_out to ::zoomOutMap
        ).forEach { (id, listener) -> findViewById<ImageButton>(id).setOnClickListener { listener(it) } }

        // Hands the picked point and its address back to the address dialog that opened this
        // screen; it passes them to its own activity's view model.
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            val intent = Intent(this, MapGisActivity::class.java)
            intent.putExtra("fromSearchOnMap", true)
            // If neither a lookup nor the view model has supplied a point, setResult is skipped
            // and the activity finishes with the default canceled result.
            val point = if (from!!) model.fromValue.value else model.toValue.value
            if (point != null) setResult(RESULT_OK, intent.putExtra("lon", point.lon).putExtra("lat", point.lat)
                .putExtra("address", tvAddress.text.toString()))
            finish()
        }

    }

    private fun centerMap(lonLat: LonLat?) {
        map?.apply {
            setCenter(LonLat(lonLat?.lon!!, lonLat.lat))
            // Resets the zoom to 17, the same value that onDGisMapReady sets as the maximum.
            setZoom(17.0)
        }
    }

    private fun onDGisMapReady(controller: Map) {
        map = controller
        map?.setMaxZoom(17.0)
        (if (from!!) model.fromValue.value else model.toValue.value)?.let { centerMap(it) }
        map?.setOnCenterChangedListener {
            // Hides the address while the map moves, and setAnimation shows it again once a lookup
            // returns an address name.
            if (tvAddress.visibility == View.VISIBLE) {
                tvAddress.startAnimation(toBottom)
                tvAddress.visibility = View.GONE
            }
            // Fires one request per center change, passing the coordinates as Double.toString
            // text.
            searchAddress(it.lat.toString(), it.lon.toString())
        }
    }


    private fun searchAddress(lat: String, lon: String) {
        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.GET,
                getString(R.string.dgis_catalog_main_url) +
                        "key=" + getString(R.string.dgis_geo_key) +
                        "&lat=" + lat +
                        "&locale=ru_KZ" +
                        "&lon=" + lon,
                Response.Listener {
                    if (it == null) return@Listener
                    val parsedResponse = Gson().fromJson(it, SearchByLocationData::class.java)

                    Log.d("parsedResponse", parsedResponse.toString())
                    // With no result or no named item, tvAddress stays hidden and the view model
                    // keeps its earlier values.
                    val result = parsedResponse.result ?: return@Listener

                    // Use the first item that has an address name
                    result.items.forEach { item ->
                        if (item.address_name == null) return@forEach
                        setAnimation()
                        tvAddress.text = item.address_name

                        if (from!!) {
                            // Stores the queried map center, parsed back from the request strings,
                            // rather than any coordinate belonging to the item.
                            model.fromValue.postValue(
                                LonLat(
                                    lon.toDouble(),
                                    lat.toDouble()
                                )
                            )
                            model.fromAddressValue.postValue(item.address_name)
                        } else {
                            model.toValue.postValue(
                                LonLat(
                                    lon.toDouble(),
                                    lat.toDouble()
                                )
                            )
                            model.toAddressValue.postValue(item.address_name)
                        }
                        return@Listener
                    }

                },
                Response.ErrorListener { error ->
                    Log.e("error is ", "" + error)
                }) {
            }
        // One request queue is created on the first lookup and reused for later ones.
        val queue: RequestQueue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Turns on Volley's global debug logging again before each request.
        VolleyLog.DEBUG = true
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers, and clearing the field means any later lookup would build
        // a new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    private fun setAnimation() {

        tvAddress.visibility = View.VISIBLE
        tvAddress.startAnimation(fromBottom)

    }

    /**
     * The view parameter is unused and is there only so the function fits the (View) -> Unit
     * listeners mapped in onCreate.
     */
    private fun zoomInMap(view: View) {
        map?.apply {
            val zoom = getZoom()
            setZoom(zoom + 1.0)
        }
    }

    private fun zoomOutMap(view: View) {
        map?.apply {
            val zoom = getZoom()
            // Lowers the zoom by one step from the map's current level.
            setZoom(zoom + -1.0)
        }
    }

}
