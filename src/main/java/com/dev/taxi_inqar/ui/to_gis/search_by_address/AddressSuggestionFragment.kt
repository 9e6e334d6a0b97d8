/*
 * Gives the user a full-height bottom-sheet dialog for choosing an address, and writes the result
 * into the host activity's edFrom or edTo field. The "from" and "currentValue" arguments pick
 * which field is filled and seed the search box. Each text change calls searchByName, which
 * fetches suggestions with Volley, parses them with Gson and refills the shared adapter. Picking a
 * suggestion or returning from SearchOnMap also posts a LonLat to the activity-scoped
 * MapViewModel. The Ready button copies only the typed text. Every path ends by dismissing the
 * dialog.
 */
package com.dev.taxi_inqar.ui.to_gis.search_by_address

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.double_gis.search_address.Item
import com.dev.taxi_inqar.data.model.double_gis.search_address.SearchAddress
import com.dev.taxi_inqar.ui.to_gis.MapViewModel
import com.dev.taxi_inqar.ui.to_gis.search_on_map.SearchOnMap
import com.dev.taxi_inqar.util.LocalData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import java.io.Serializable

import ru.dublgis.dgismobile.mapsdk.LonLat

/**
 * onCreateDialog casts the dialog from super to BottomSheetDialog, which works because the parent
 * class is the Material bottom-sheet fragment.
 */
class AddressSuggestionFragment : BottomSheetDialogFragment() {

    /**
     * onCreateDialog fills this, and onStart reads it; until it is set, the ?. calls in onStart do
     * nothing.
     */
    var mBehavior: BottomSheetBehavior<*>? = null
    /**
     * true targets edFrom and fromValue, and false targets edTo and toValue. null, which happens
     * only when the fragment has no arguments bundle, makes every click branch just dismiss.
     */
    var from: Boolean? = false
    var currentValue: String? = ""
    private val localData: LocalData by inject()
    val gson = Gson()
    /**
     * One adapter is kept for the fragment's life; each successful response replaces its data
     * through setData.
     */
    val addressAdapter = AddressAdapter()
    /**
     * Scoped to the activity, so values posted here reach the activity and any other fragment that
     * shares the model.
     */
    private val model: MapViewModel by sharedViewModel()
    private var searchQueue: RequestQueue? = null

    /**
     * Stopping the queue on destroy means no pending response can touch the adapter or views after
     * the fragment is gone.
     */
    override fun onDestroy() {
        searchQueue?.stop()
        searchQueue = null
        super.onDestroy()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before onCreateDialog builds the dialog, for DialogStyle to
        // apply.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.DialogStyle
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        val edFrom = (activity as AppCompatActivity).findViewById<EditText>(R.id.edFrom)
        val edTo = (activity as AppCompatActivity).findViewById<EditText>(R.id.edTo)

        val args = arguments

        // Bundle.getBoolean returns false for a missing key, so a bundle without "from" targets
        // edTo.
        from = args?.getBoolean("from")
        currentValue = args?.getString("currentValue")

        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes?.apply {
                windowAnimations = R.style.DialogAnimation_2
            }
            setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            // The dialog is shown with a transparent background and no dimming of the screen
            // behind it.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // With both the dialog and the fragment non-cancelable, back presses and outside taps
            // do nothing; only the close controls, Ready, an item click or a map result dismiss
            // it.
            dialog.setCancelable(false)
            isCancelable = false
        }

        // set the content to your bottomSheetDialog
        val bottomSheetView = View.inflate(
            context,
            R.layout.dialog_address_search, null
        )
        dialog.setContentView(bottomSheetView)

        // Get the BottomSheetBehavior from the bottomSheetView's parent
        val bottomSheetParams = (bottomSheetView.parent as View)
            .layoutParams as CoordinatorLayout.LayoutParams
        // The inflated view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the BottomSheetBehavior.
        mBehavior = bottomSheetParams.behavior as BottomSheetBehavior<*>?
        bottomSheetParams.setMarginStart(10)
        bottomSheetParams.setMarginEnd(10)
        bottomSheetParams.topMargin = 10

        (bottomSheetView.parent as View)
            .setBackgroundColor(Color.TRANSPARENT)

        val ivClose: ImageView? = dialog.findViewById<ImageView>(R.id.iv_hide)
        val rcViewCity: RecyclerView? = dialog.findViewById(R.id.rcView_city)

        val progressBar: ProgressBar? = dialog.findViewById(R.id.progressBarCities)

        val etSearch: EditText? = dialog.findViewById<EditText>(R.id.et_search)
        val tvReady: TextView? = dialog.findViewById<TextView>(R.id.tvReady)

        val tvClose: TextView? = dialog.findViewById<TextView>(R.id.tvClose)
        val tvShowOnMap: TextView? = dialog.findViewById<TextView>(R.id.tvShowOnMap)

        // The seed text is set before the TextWatcher is attached, so it neither starts a search
        // nor shows tvReady.
        etSearch?.setText(currentValue)

        etSearch?.requestFocus()
        val imm =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // onStart also sets SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard still opens if this
        // implicit request is ignored.
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT)


        tvReady?.setOnClickListener {
            when (from) {
                // Ready copies the raw text only; it posts no coordinates to the view model.
                true -> edFrom.setText(etSearch?.text.toString())
                false -> edTo.setText(etSearch?.text.toString())
                null -> {}
            }
            dialog.dismiss()
        }

        ivClose?.setOnClickListener { dialog.dismiss() }

        tvClose?.setOnClickListener { dialog.dismiss() }

        tvShowOnMap?.setOnClickListener {
            // The request code 1 is not checked by onActivityResult, which only looks at
            // resultCode and data. The boxed "from" flag tells SearchOnMap which end is being
            // picked.
            startActivityForResult(Intent(activity, SearchOnMap::class.java).apply {
                putExtra("from", from as Serializable?)
            }, 1)
        }


        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


                // Every keystroke sends a request, including one with an empty q after the field
                // is cleared. Typing "Ab" sends two requests, and the first is cancelled if it is
                // still pending.
                searchByName(s.toString(), rcViewCity!!)
                when {
                    // For example, deleting the last character sets the length to 0 and hides
                    // tvReady.
                    s.length >= 1 -> {
                        tvReady?.visibility = View.VISIBLE

                    }
                    else -> {
                        tvReady?.visibility = View.GONE

                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })


        addressAdapter.setOnItemClick {
            when (from) {
                true -> {
                    // Fills the field with address_name, which searchByName guarantees is
                    // non-null.
                    edFrom.setText(it.address_name)

                    // postValue delivers the point to observers later on the main thread, not
                    // immediately. Note the lon, lat argument order.
                    model.fromValue.postValue(
                        LonLat(
                            it.point.lon,
                            it.point.lat
                        )
                    )
                }
                false -> {
                    edTo.setText(it.address_name)

                    model.toValue.postValue(
                        LonLat(
                            it.point.lon,
                            it.point.lat
                        )
                    )
                }
                null -> {}
            }

            dialog.dismiss()
        }
        return dialog

    }

    override fun onStart() {
        super.onStart()

        val dialog: Dialog? = dialog

        if (dialog != null) {
            // design_bottom_sheet is the Material sheet container; setting it to MATCH_PARENT
            // makes the sheet fill the screen height.
            val bottomSheet: View = dialog.findViewById(R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }

        mBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // Together with STATE_EXPANDED, this means a downward drag hides the sheet instead of
        // stopping at the peek height.
        mBehavior?.skipCollapsed = true
    }


    /**
     * A point picked on SearchOnMap fills the field and the activity's view model, as a picked
     * search result does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Missing lon or lat extras default to 0.0 instead of failing.
        val point = LonLat(data.getDoubleExtra("lon", 0.0), data.getDoubleExtra("lat", 0.0))
        val address = data.getStringExtra("address")
        when (from) {
            true -> {
                activity?.findViewById<EditText>(R.id.edFrom)?.setText(address)
                model.fromValue.postValue(point)
                model.fromAddressValue.postValue(address)
            }
            false -> {
                activity?.findViewById<EditText>(R.id.edTo)?.setText(address)
                model.toValue.postValue(point)
                model.toAddressValue.postValue(address)
            }
            null -> {}
        }
        dismiss()
    }

    private fun searchByName(query: String, recyclerView: RecyclerView) {
        // Uri.encode escapes the user text, so "Abay 1" becomes "Abay%201". page_size limits each
        // response to 10 items.
        val url =
            getString(R.string.dgis_catalog_main_url) +
                "fields=items.point" +
                "&key=" + getString(R.string.dgis_geo_key) +
                "&locale=ru_KZ&page_size=10" +
                "&q=" + Uri.encode(query) + "&radius=40000" +
                "&region_id=84&sort=distance"

        val stringRequest: StringRequest = object :
            StringRequest(
                Request.Method.GET, url,
                Response.Listener<String> { response ->


                    if (response != null) {
                        // If the body parses with a null result, the let block is skipped and the
                        // previous suggestions stay on screen.
                        val jsonObj = gson.fromJson(
                            response,

                            SearchAddress::class.java
                        )


                        Log.d("parsedResponse", jsonObj.toString())
                        val items = mutableListOf<Item>()
                        jsonObj.result?.let {
                            it.items.forEach {
                                // Items without address_name are dropped, because the click
                                // handler writes that field into the EditText.
                                if (it.address_name != null) {
                                    items.add(it)
                                }
                            }
                            addressAdapter.setData(items)

                            // The adapter and layout manager are reassigned on every response, and
                            // the list is then redrawn with the new data.
                            recyclerView.adapter = addressAdapter

                            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                        }
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("error is ", "$error")
                }) {}
        // One request queue is built on the first search and reused; a new search cancels the
        // previous one.
        val requestQueue = searchQueue ?: Volley.newRequestQueue(activity).also { searchQueue = it }
        // This flag is global to Volley, not per queue, and turns on debug logging for every
        // request in the process.
        VolleyLog.DEBUG = true
        // Only requests tagged with this fragment are cancelled, which is why the tag is set just
        // before add.
        requestQueue.cancelAll(this)
        stringRequest.tag = this
        requestQueue.add(stringRequest)


    }
}
