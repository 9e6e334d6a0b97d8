/*
 * Does the same work as NewOfferObserver. Any change of the observed value, whose content is
 * ignored, triggers a POST to the multi-prices endpoint for the stored active order. A non-empty
 * list of driver price offers is shown through the adapter in the offers RecyclerView. A null or
 * empty result, or a failed request, dismisses the fragment's offers dialog.
 */
package com.dev.taxi_inqar.ui.courier

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.ui.home.offer_price.DriversOfferAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class RejectedOfferObserver<T>(
    private val fragment: CourierFragment,
    private val adapter: DriversOfferAdapter,
    private val rvPriceOffers: RecyclerView?,
    private val linearLayoutManager: LinearLayoutManager,
) :
    Observer<Any> {

    override fun onChanged(value: Any?) {
        // getActiveOrderCityId() is read when onChanged runs, so the query uses whatever order is
        // stored as active at that time.
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                fragment.getString(R.string.main_url) + "/v1/order/multi-prices?order_id=${
                    fragment.localData.getActiveOrderCityId()
                }",
                Response.Listener { response ->
                    if (response != null) {
                        response.let {
                            // The anonymous TypeToken keeps the element type, so Gson builds
                            // DriversNewOffersPriceItem objects rather than maps.
                            @Suppress("DEPRECATION") val dataResponse: List<DriversNewOffersPriceItem>? =
                                Gson().fromJson(response,
                                    object : TypeToken<List<DriversNewOffersPriceItem>>() {}.type)
                            // Two paths lead to a dismissal here: a null parse result, which is
                            // what Gson returns for an empty body, and a parsed but empty list.
                            dataResponse?.let { res ->
                                if (res.isNotEmpty()) {
                                    Log.d("mutliPrices", res.toString())
                                    adapter.setDataOptions(res)
                                    rvPriceOffers?.adapter = adapter
                                    rvPriceOffers?.layoutManager = linearLayoutManager
                                } else fragment.dialogOffersPrice!!.dismiss()
                            } ?: fragment.dialogOffersPrice!!.dismiss()
                        }

                    } else fragment.dialogOffersPrice!!.dismiss()

                },
                Response.ErrorListener { error ->
                    Log.e("error is ", "" + error)
                    // A timeout, an HTTP error status or no network all dismiss the dialog; the !!
                    // throws if the dialog was never created.
                    fragment.dialogOffersPrice!!.dismiss()
                }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    // The headers are built fresh for each send, so a token stored after this
                    // request was created is still used.
                    val params: MutableMap<String, String> = HashMap()
                    params["Content-Type"] = "application/json; charset=UTF-8"
                    params["Authorization"] = fragment.localData.getToken()
                    return params
                }
            }

        // Requests go through the fragment's queue, which the fragment stops when destroyed.
        val requestQueue = fragment.queue()

        /*
         * For log the url call url
         */
        VolleyLog.DEBUG = true
        // The request runs asynchronously, and its listeners fire later on the main thread.
        requestQueue.add(stringRequest)
    }

}
