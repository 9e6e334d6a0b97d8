/*
 * Each time the observed value changes, POSTs to the multi-prices endpoint for the fragment's
 * active order and shows the returned driver price offers. The emitted value itself is never read;
 * it only triggers the reload. A non-empty parsed list goes into DriversOfferAdapter and is bound
 * to rvPriceOffers. A null, empty or failed response dismisses fragment.dialogOffersPrice. One
 * Volley RequestQueue is created on the first change and reused afterwards.
 */
package com.dev.taxi_inqar.ui.home

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.ui.home.offer_price.DriversOfferAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.HashMap

internal class NewOfferObserver<T>(private val fragment: HomeFragment,private val adapter: DriversOfferAdapter,
                                         private val rvPriceOffers: RecyclerView?,
                                         private val linearLayoutManager: LinearLayoutManager) :
    Observer<T> {
    /**
     * Null until the first onChanged. After that it holds the queue built from fragment.activity,
     * so later changes share it.
     */
    private var requestQueue: RequestQueue? = null

    override fun onChanged(it: T) {
            val stringRequest = object : StringRequest(
                Request.Method.POST, fragment.getString(R.string.main_url)+"/v1/order/multi-prices?order_id="+
                        fragment.localData.activeOrderCityId,
                Response.Listener { response ->
                    if (response != null) {

                        // The anonymous TypeToken subclass keeps the generic
                        // List<DriversNewOffersPriceItem> type, so Gson builds the list elements
                        // as that class.
                        val listType = object : TypeToken<List<DriversNewOffersPriceItem>>() {}.type
                        // Gson gives null for an empty response string, which leads to the dismiss
                        // branch below.
                        val priceOffersList: List<DriversNewOffersPriceItem>? = Gson().fromJson(response, listType)
                        if (priceOffersList != null) {
                            if (priceOffersList.isNotEmpty()) {
                                Log.d("mutliPrices", priceOffersList.toString())

                                adapter.setDataOptions(priceOffersList)
                                // The adapter and the layout manager are set again on every
                                // successful response. If rvPriceOffers is null, only the
                                // adapter's data changes.
                                rvPriceOffers?.adapter = adapter
                                rvPriceOffers?.layoutManager = linearLayoutManager
                            } else {
                                // Each failure path dismisses the dialog, so dialogOffersPrice
                                // must be non-null here or !! throws.
                                fragment.dialogOffersPrice!!.dismiss()
                            }
                        } else {
                            fragment.dialogOffersPrice!!.dismiss()
                        }
                    } else {
                        fragment.dialogOffersPrice!!.dismiss()
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("error is ", "" + error)
                    fragment.dialogOffersPrice!!.dismiss()
                }
            ) {
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    headers["Content-Type"] = "application/json; charset=UTF-8"
                    // The token is sent as is, with no scheme prefix added here.
                    headers["Authorization"] = fragment.localData.token
                    return headers
                }
            }
            // Creates and stores a queue only when none exists yet, so the first emission creates
            // it and later ones reuse it.
            val queue = requestQueue ?: Volley.newRequestQueue(fragment.activity).also { requestQueue = it }

            // Sets Volley's global debug flag, which affects logging for every queue in the
            // process.
            VolleyLog.DEBUG = true
            queue.add(stringRequest)

    }
}
