/*
 * Shows a 2GIS map with pickup and destination markers driven by MapViewModel LiveData. It also
 * has address fields that open a search dialog and a button that opens a price bottom sheet.
 * onCreate sets up the map fragment, whose ready callback stores the Map. The fromValue and
 * toValue observers draw markers only once that Map exists, and fromValue also caches the
 * coordinates that centerMap later zooms to. searchAddressValue writes the chosen address back
 * into the pickup field, and all clicks go through the single onClick, keyed on view id.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.reflect.KClass

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.dublgis.dgismobile.mapsdk.LonLat
import ru.dublgis.dgismobile.mapsdk.Map
import ru.dublgis.dgismobile.mapsdk.MapFragment
import ru.dublgis.dgismobile.mapsdk.Marker
import ru.dublgis.dgismobile.mapsdk.MarkerOptions
import ru.dublgis.dgismobile.mapsdk.iconFromSvgAsset

class SimpleGisActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * Obtained through Koin's viewModel delegate; its LiveData fields feed every marker and
     * prefilled address shown here.
     */
    private val model: MapViewModel by viewModel()
    /**
     * Last pickup coordinates from fromValue, read by centerMap. They stay 0.0 until the first
     * emission, so centering before then targets LonLat(0.0, 0.0).
     */
    private var latitudeFrom: Double = 0.0
    private var longitudeFrom: Double = 0.0

    /**
     * The current markers are kept so each new position can hide the previous marker before adding
     * its replacement, leaving one marker per end.
     */
    private var markerFrom: Marker? = null
    private var markerTo: Marker? = null
    /**
     * Null until onDGisMapReady runs; every map?.apply block before that is skipped.
     */
    private var map: Map? = null
    var markerOptionsFrom: MarkerOptions? = null
    var markerOptionsTo: MarkerOptions? = null


    companion object {
        const val TEXT_EXTRA = "TEXT_EXTRA"

        const val LOCATION_SETTING_REQUEST = 999

        /**
         * Starts the given activity class with text stored under TEXT_EXTRA; the caller chooses
         * which MapGisActivity subclass opens.
         */
        fun startActivity(context: Context, text: String, kClass: KClass<out MapGisActivity>) {
            context.startActivity(Intent(context, kClass.java).apply {
                putExtra(TEXT_EXTRA, text)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_set_info_of_order_taxi)


        findViewById<TextView>(R.id.tvComment).setOnClickListener {
            Toast.makeText(
                this, "test", Toast.LENGTH_SHORT
            ).show()
        }

        // A missing extra yields false; the elvis throw fires only when the activity has no intent
        // at all.
        val isSearch: Boolean = intent?.getBooleanExtra("fromSearchOnMap", false)
            ?: throw NullPointerException()
        if (isSearch) {
            // Prefills both fields from the addresses the ViewModel currently holds.
            findViewById<EditText>(R.id.edFrom).setText(model.fromAddressValue.value)
            findViewById<EditText>(R.id.edTo).setText(model.toAddressValue.value)
        }

        //map
        val mapFragment =
            (supportFragmentManager.findFragmentById(R.id.mapFragment) as MapFragment).apply {
                setMapReadyCallback {
                    onDGisMapReady(it)
                }
            }
        // LonLat takes longitude first, so this centers on longitude 73.097820280, latitude
        // 49.8110701 at zoom 12. The observers below use the same order when they rebuild points
        // from lat and lon.
        mapFragment.setup(
            apiKey = getString(R.string.dgis_map_key),
            center = LonLat(73.097820280, 49.8110701),
            zoom = 12.0,
            showUserPosition = true
        )

        // Caches the coordinates even while the map is not ready, but a marker is drawn only if
        // map is set when the value changes. A value emitted earlier gets no marker until the next
        // change.
        model.fromValue.observe(this, object : Observer<LonLat> {
            override fun onChanged(mapPointValue: LonLat) {

                latitudeFrom = mapPointValue.lat
                longitudeFrom = mapPointValue.lon
                map?.apply {
                    val defaultMapPoint = LonLat(mapPointValue.lon, mapPointValue.lat)

                    // An anchor x of 34 is half the 68 width, so the icon sits centered
                    // horizontally over the point.
                    markerOptionsFrom = MarkerOptions(
                        position = defaultMapPoint,
                        icon = iconFromSvgAsset(assets, "ic_pick.svg"),
                        size = Pair(68.0, 68.0),
                        anchor = Pair(34.0, 48.0),
                    )

                    // Hiding the old marker before adding a new one keeps a single pickup marker.
                    // The click listener must be attached again because addMarker returns a new
                    // marker object.
                    if (markerFrom != null) {

                        hideMarker(markerFrom!!)
                        markerFrom = addMarker(markerOptionsFrom!!)
                        markerFrom!!.setOnClickListener {
                            Utils.toastShort(this@SimpleGisActivity, getString(R.string.your_location))
                        }


                    } else {
                        markerFrom = addMarker(markerOptionsFrom!!)
                        markerFrom!!.setOnClickListener {
                            Utils.toastShort(this@SimpleGisActivity, getString(R.string.your_location))
                        }
                    }
                }
            }

        })
        // Mirrors the pickup observer for the destination marker but leaves latitudeFrom and
        // longitudeFrom untouched, so centerMap follows only the pickup point.
        model.toValue.observe(this, object : Observer<LonLat> {
            override fun onChanged(mapPointValue: LonLat) {


                map?.apply {
                    val mapPoint = LonLat(mapPointValue.lon, mapPointValue.lat)

                    markerOptionsTo = MarkerOptions(
                        position = mapPoint,
                        icon = iconFromSvgAsset(assets, "ic_pick.svg"),
                        size = Pair(68.0, 68.0),
                        anchor = Pair(34.0, 48.0),
                    )
                    if (markerTo != null) {
                        hideMarker(markerTo!!)
                        markerTo = addMarker(markerOptionsTo!!)
                        markerTo!!.setOnClickListener {
                            Utils.toastShort(this@SimpleGisActivity, getString(R.string.your_location))
                        }
                    } else {
                        markerTo = addMarker(markerOptionsTo!!)
                        markerTo?.setOnClickListener {
                            Utils.toastShort(this@SimpleGisActivity, getString(R.string.your_location))

                        }
                    }
                }
            }
        })

        // Search results land only in the pickup field, overwriting what was typed there.
        model.searchAddressValue.observe(this, object : Observer<String> {
            override fun onChanged(str: String) {
                findViewById<EditText>(R.id.edFrom).setText(str)
            }
        })


        findViewById<EditText>(R.id.edFrom).setOnClickListener(this)
        findViewById<EditText>(R.id.edTo).setOnClickListener(this)
        findViewById<Button>(R.id.orderBtn).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibLocation).setOnClickListener(this)
        findViewById<ImageButton>(R.id.iv_btn_menu).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cOfferPrice).setOnClickListener(this)
    }

    /**
     * Single click handler for every view registered at the end of onCreate. v is matched by id,
     * and a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibLocation -> {
                centerMap()
            }

            // edFrom passes true and edTo passes false to the dialog. The field's current text is
            // passed on as the initial query only when it is non-empty.
            R.id.edFrom -> {
                if (findViewById<EditText>(R.id.edFrom)
                        .text.toString().isNotEmpty()
                ) {


                    MapHelper.showAddressSearchDialog(
                        supportFragmentManager,
                        true,
                        findViewById<EditText>(
                            R.id.edFrom
                        ).text.toString()
                    )
                } else {
                    MapHelper.showAddressSearchDialog(supportFragmentManager, true)
                }

            }
            R.id.edTo -> {
                if (findViewById<EditText>(R.id.edTo)
                        .text.toString().isNotEmpty()
                ) {


                    MapHelper.showAddressSearchDialog(
                        supportFragmentManager,
                        false,
                        findViewById<EditText>(
                            R.id.edTo
                        ).text.toString()
                    )
                    Toast.makeText(this, "men men", Toast.LENGTH_SHORT).show()
                } else {
                    MapHelper.showAddressSearchDialog(supportFragmentManager, false)
                }

            }
            R.id.orderBtn -> {

                firstPriceDialog()

                Toast.makeText(
                    this, "eeee", Toast.LENGTH_SHORT
                ).show()
            }

            R.id.cOfferPrice -> {
                Toast.makeText(
                    this,
                    "Don't be a faggot", Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    /**
     * Zooms to 16 on the cached pickup point; does nothing before the map is ready.
     */
    private fun centerMap() {
        map?.apply {
            setCenter(LonLat(longitudeFrom, latitudeFrom))
            setZoom(16.0)
        }
    }


    /**
     * Called from the fragment's ready callback set in onCreate; storing the map here is what lets
     * the observers and centerMap draw on it.
     */
    private fun onDGisMapReady(map: Map) {
        this.map?.apply {
            setMaxZoom(12.0)
        }
        this.map = map
    }

    /**
     * The window animation and the content layout are both set before show, so the sheet appears
     * with DialogAnimation_2 and the offer-price layout already in place.
     */
    private fun firstPriceDialog() {
        val dialog = BottomSheetDialog(this, R.style.SheetDialog)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_2
        val windowBackGround = dialog.window?.attributes?.windowAnimations

        dialog.setContentView(R.layout.dialog_offer_price_user)

        dialog.show()
    }




}
