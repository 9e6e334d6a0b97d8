/*
 * Reloads the driver price offers for the fragment's active order each time the observed value
 * changes, and ignores the value itself. The POST goes to the multi-prices endpoint with the
 * stored token. A non-empty parsed list is handed to DriversOfferAdapter and bound to
 * rvPriceOffers. A null, empty or failed response dismisses fragment.dialogOffersPrice. The
 * request flow matches NewOfferObserver; only the queue creation differs.
 */
package com.dev.taxi_inqar.ui.home

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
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

internal class RejectedOfferObserver<T>(
    private val fragment: HomeFragment,private val adapter: DriversOfferAdapter,
    private val rvPriceOffers: RecyclerView?,
    private val linearLayoutManager: LinearLayoutManager
) :
    Observer<T> {
    /**
     * The queue is built from fragment.activity on first access, which is the first onChanged. The
     * same instance then serves all later changes.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(fragment.activity) }

    override fun onChanged(it: T) {
        val stringRequest = object : StringRequest(
            Request.Method.POST, fragment.getString(R.string.main_url)+"/v1/order/multi-prices?order_id="+
                    fragment.localData.activeOrderCityId,
            Response.Listener { response ->
                if (response != null) {
                    // The anonymous subclass keeps the generic element type, so Gson yields
                    // DriversNewOffersPriceItem objects rather than maps.
                    val listType = object : TypeToken<List<DriversNewOffersPriceItem>>() {}.type
                    val priceOffersList: List<DriversNewOffersPriceItem>? =
                        Gson().fromJson(response, listType)
                    if (priceOffersList != null) {
                        // An empty array counts as no offers and closes the dialog, just like a
                        // parse result of null.
                        if (priceOffersList.isNotEmpty()) {
                            Log.d("mutliPrices", priceOffersList.toString())

                            adapter.setDataOptions(priceOffersList)
                            rvPriceOffers?.adapter = adapter
                            rvPriceOffers?.layoutManager = linearLayoutManager
                        } else {
                            // dialogOffersPrice is dereferenced with !!, so it must be set before
                            // any non-success response arrives.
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
                // The Authorization header is the raw localData.token, read again each time the
                // request's headers are built.
                headers["Authorization"] = fragment.localData.token
                return headers
            }
        }
        val queue = requestQueue

        // A global static flag that turns on Volley's debug logging for the whole process, not
        // just this queue.
        VolleyLog.DEBUG = true
        queue.add(stringRequest)
    }
}
