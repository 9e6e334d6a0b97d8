/*
 * Puts markers on two fixed points and calls the Google Directions web API through Volley for a
 * driving route between them. It then draws each step's encoded polyline in green and shows the
 * first leg's distance text. getURL builds the request URL with the key read from
 * TaxiInqarApplication.resourses. mapBound animates the camera to fit both points when button3 is
 * pressed. googleMap stays null until onMapReady runs.
 */
package com.dev.taxi_inqar.util.maps

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil

import org.json.JSONArray
import org.json.JSONObject

class HomeActivity : AppCompatActivity(), OnMapReadyCallback {


    /**
     * Nullable because the map arrives asynchronously; mapBound's safe call makes a button press
     * before then do nothing.
     */
    private var googleMap: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_home2)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.fragment_map) as SupportMapFragment

        mapFragment.getMapAsync(this)

        // The same two coordinates appear again in onMapReady, so both places must be changed
        // together.
        val latLngOrigin = LatLng(49.8103456, 73.0926272)
        val latLngDestination = LatLng(49.8002367, 73.08772038)

        findViewById<Button>(R.id.button3).setOnClickListener {
            mapBound(latLngOrigin, latLngDestination, googleMap)
        }

    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        val latLngOrigin = LatLng(49.8103456, 73.0926272)
        val latLngDestination = LatLng(49.8002367, 73.08772038)

        // Creating a marker

        this.googleMap!!.addMarker(
            MarkerOptions()
                .position(latLngOrigin)
                .title("ул. Примерная 1")
        )!!
            .setIcon(
                BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_marker_user_png)
            )
        // Creating a marker
        this.googleMap!!.addMarker(
            MarkerOptions()
                .position(latLngDestination)
                .title("пр. Тестовый, д.2")
        )!!
            .setIcon(
                BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_marker_user_png)
            )
        // zoom in the camera to marker
        this.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngOrigin, 14.5f))

        // Filled inside the response listener with one decoded point list per route step.
        val path: MutableList<List<LatLng>> = ArrayList()

        getURL(latLngOrigin, latLngOrigin)

        val latlngList = ArrayList<LatLng>()
        latlngList.add(latLngOrigin)
        latlngList.add(latLngDestination)

        val queue = Volley.newRequestQueue(this)

        // Request a string response from the provided URL.
        val stringReq: StringRequest =
            object : StringRequest(
                Request.Method.GET, getURL(latLngOrigin, latLngDestination),
                Response.Listener { response ->
                    // adding each route to array (latLngOrigin, latLngDestination)
                    val jRoute: JSONArray
                    // The body is parsed as a Directions response; routes holds the alternatives
                    // that were found.
                    val jsonMain = JSONObject(response)
                    jRoute = jsonMain.getJSONArray("routes")
                    // No route found means nothing is drawn and the distance text is left as it
                    // was.
                    if (jRoute.length() == 0) return@Listener
                    //   Print the raw response to Logcat
                    Log.d("routes log", response)
                    //   Create route URL for Logcat
                    val urlLog = getURL(latLngOrigin, latLngOrigin)
                    Log.d("routes url", urlLog)

                    //     Gets ARRAY of legs used for routes
                    val legs = jRoute.getJSONObject(0).getJSONArray("legs")

                    //   Gets the distance text from the two points of the route
                    val distance_text =
                        jRoute.getJSONObject(0).getJSONArray("legs")
                            .getJSONObject(0).getJSONObject("distance").getString("text")

                    // Only the first route and its first leg are read for the distance, for
                    // example "Расстояние: 1.5 km".
                    findViewById<TextView>(R.id.tvDistance).text =
                        "Расстояние: $distance_text"

                    //   ARRAY of turns in the route
                    val steps = legs.getJSONObject(0).getJSONArray("steps")

                    //   Adds to a List Of type Polyline the coordinates of the origin and target to draw the line
                    //   A for is used because the route can have several turns and each turn has its start and end geo-coordinates
                    for (f in 0 until steps.length()) {
                        // Each step carries its geometry as an encoded polyline string, which
                        // PolyUtil.decode turns into LatLng points.
                        val poly =
                            steps.getJSONObject(f).getJSONObject("polyline").getString("points")

                        //   Converts location data to LatLng
                        val polyline: List<LatLng> = PolyUtil.decode(poly)
                        path.add(polyline)
                    }
                    // One green polyline is drawn per step, so a route with 7 steps adds 7
                    // separate polylines.
                    for (i in path.indices) {
                        this.googleMap!!.addPolyline(
                            PolylineOptions().addAll(path[i]).color(Color.GREEN)
                        )
                    }
                }, Response.ErrorListener { error -> Log.e("routes error", error.toString()) }
            ) {}
        // Add the request to the RequestQueue.
        queue.add(stringReq)

        // This runs right after the request is queued, before any response arrives. It lowers the
        // zoom from the 14.5 set above to 13.5 around the origin.
        this.googleMap!!.moveCamera(CameraUpdateFactory.zoomOut())
    }

}

/**
 * The doubles are concatenated as they are, for example
 * "origin=49.8103456,73.0926272&destination=49.8002367,73.08772038&sensor=false&mode=driving",
 * with the key appended last.
 */
fun getURL(from: LatLng, to: LatLng): String {
    val origin: String = "origin=" + from.latitude + "," + from.longitude
    val dest: String = "destination=" + to.latitude + "," + to.longitude
    val params = "$origin&$dest&sensor=false&mode=driving"

    return "https://maps.googleapis.com/maps/api/directions/json?$params&key=${TaxiInqarApplication.resourses.getString(R.string.google_api_key)}"
}

/**
 * The bounds are the smallest box containing both points, so the order of the arguments does not
 * matter.
 */
fun mapBound(latLngFirst: LatLng, latLngSecond: LatLng, googleMap: GoogleMap?) {

    val bounds = LatLngBounds.Builder()
        .include(latLngFirst)
        .include(latLngSecond)
        .build()

    val width = 300
    // newLatLngBounds takes this value as padding in pixels around the box, not as a width.
    val cu = CameraUpdateFactory.newLatLngBounds(bounds, width)

    googleMap?.animateCamera(cu)
}
