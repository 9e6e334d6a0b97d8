package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.RequestQueue
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.home.offer_price.DriversOfferAdapter
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.util.LocalData
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.karumi.dexter.listener.single.PermissionListener

/**
 * ViewModels are scoped to the activity, so other fragments of the same activity share them. Lazy
 * so requireActivity() runs only on first use, after attach.
 */
class HomeFragment : Fragment(), OnMapReadyCallback, View.OnClickListener,
    PermissionListener {
    private val modelDelegate = lazy {
        ViewModelProviders.of(requireActivity())[OrdersViewModel::class.java]
    }
    private val modelAuthDelegate = lazy {
        ViewModelProviders.of(requireActivity())[AuthViewModel::class.java]
    }
    private val modelServiceDelegate = lazy {
        ViewModelProviders.of(requireActivity())[ServicesViewModel::class.java]
    }
    private val localDataDelegate = lazy {
        LocalData(requireActivity())
    }

    private var reverse = false
    private var fromSeacrh: String? = ""
    private var toSeacrh: String? = ""
    private var fromHistory = false

    private var map: GoogleMap? = null
    private var dialogOffersPrice: Dialog? = null

    companion object {
        /**
         * Argument keys, including the "fromSeacrh" and "toSeacrh" spellings, must match whatever
         * reads these arguments.
         */
        fun newInstance(
            fromHistory: Boolean,
            reverse: Boolean,
            from: String,
            to: String,
            price: String,
            fromSeacrh: String,
            toSeacrh: String
        ): HomeFragment {
            val args = Bundle()
            args.putBoolean("fromHistory", fromHistory)
            args.putBoolean("reverse", reverse)
            args.putString("from", from)
            args.putString("to", to)
            args.putString("price", price)
            args.putString("fromSeacrh", fromSeacrh)
            args.putString("toSeacrh", toSeacrh)
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A blank field leaves the stored search value untouched rather than clearing it.
     */
    private fun saveValues() {
        if (requireView().findViewById<EditText>(R.id.edFromAddress).text.isNullOrBlank()) {
        } else {
            getLocalData().fromSearch =
                requireView().findViewById<EditText>(R.id.edFromAddress).text.toString()
        }
        if (requireView().findViewById<EditText>(R.id.edToAddress).text.isNullOrBlank()) {
        } else {
            getLocalData().toSearch =
                requireView().findViewById<EditText>(R.id.edToAddress).text.toString()
        }
    }

    private fun hideKeyboard() {
        val view = activity?.currentFocus
        if (view != null) {
            val imm: InputMethodManager? =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Gson type for the list of driver price offers
    private class ListTypeToken : TypeToken<List<DriversNewOffersPriceItem>>()

    //dialog
    private fun dialogShowPriceOffers() {
        // show the price offers sent by drivers
        dialogOffersPrice = Dialog(context!!)
        /**
         * Must come before setContentView, since a window feature cannot be requested once content
         * is added.
         */
        dialogOffersPrice?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogOffersPrice?.setCancelable(true)
        /**
         * Transparent so only the layout's own background is drawn around the content.
         */
        dialogOffersPrice?.window
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogOffersPrice?.setContentView(R.layout.dialog_show_price_offers)

        dialogOffersPrice?.window?.attributes?.windowAnimations =
            R.style.DialogAnimation_2


        val linearLayoutManager = LinearLayoutManager(getContext())

        val rvPriceOffers: RecyclerView? =
            dialogOffersPrice?.findViewById(R.id.rvPriceOffers)
        val adapter = DriversOfferAdapter()

        /**
         * The order id travels in the query string even though the method is POST.
         */
        val url = getString(R.string.main_url) + "/v1/order/multi-prices?order_id=" +
                getLocalData().activeOrderCityId

        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            com.android.volley.Response.Listener { response ->
                if (response != null) {
                    // Gson returns null for empty input, so a blank body ends up in the null
                    // branch below.
                    val driverPrices: List<DriversNewOffersPriceItem>? =
                        Gson().fromJson(
                            response,
                            ListTypeToken().type
                        )

                    // A missing, unparsable-to-null or empty offer list closes the dialog. Only a
                    // non-empty list is shown.
                    if (driverPrices != null) {
                        if (driverPrices.isNotEmpty()) {

                            Log.d("mutliPrices", driverPrices.toString())
                            adapter.setDataOptions(driverPrices)
                            rvPriceOffers?.adapter = adapter
                            rvPriceOffers?.layoutManager = linearLayoutManager

                        } else {
                            getDialogOffersPrice()!!.dismiss()
                        }
                    } else
                        getDialogOffersPrice()!!.dismiss()
                } else {
                    getDialogOffersPrice()!!.dismiss()
                }
            },
            com.android.volley.Response.ErrorListener { error ->
                Log.e("error is ", "" +error)
                getDialogOffersPrice()!!.dismiss()
            }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String?> {
                val params =
                    HashMap<String, String?>()
                params["Content-Type"] = "application/json; charset=UTF-8"
                params["Authorization"] = getLocalData().token
                return params
            }
        }
        val queue: RequestQueue = Volley.newRequestQueue(activity)
        /**
         * A process-wide Volley flag, not limited to this request.
         */
        VolleyLog.DEBUG = true
        queue.add(stringRequest)

        /**
         * Observers are bound to the activity's lifecycle, not the fragment's view, and are
         * registered again on every call.
         */
        getModel().newEventForDriverOffers.observe(activity!!, DialogShowPriceOffersObserver1(this, adapter, rvPriceOffers, linearLayoutManager))

        getModel().passengerRejectCertainDriverValue.observe(activity!!, DialogShowPriceOffersObserver2(this, adapter, rvPriceOffers, linearLayoutManager))

        getModel().multiPricesValue.observe(activity!!, Observer { drivers->

            if (drivers != null) {
                if (drivers.isNotEmpty()) {

                    adapter.setDataOptions(drivers)
                    rvPriceOffers?.adapter = adapter
                    rvPriceOffers?.layoutManager = linearLayoutManager

                } else {
                    getDialogOffersPrice()!!.dismiss()
                }
            } else {
                getDialogOffersPrice()!!.dismiss()
            }
        })

        /**
         * Closes the dialog like an empty list does, and also hides progress and calls
         * setupSocket().
         */
        getModel().multiPricesValueNull.observe(activity!!, Observer {
            hideProgress()
            getDialogOffersPrice()?.dismiss()
            setupSocket()
        })


        /**
         * Accepting one offer closes the dialog.
         */
        adapter.setOnItemClickAccept { it: DriversNewOffersPriceItem ->
            getModel().passengerAcceptCertainDriver(
                it.order_id.toString(),
                it.driver_id.toString()
            )
            getDialogOffersPrice()?.dismiss()
        }

        /**
         * Declining keeps the dialog open so the remaining offers stay visible.
         */
        adapter.setOnItemClickDecline { it: DriversNewOffersPriceItem ->
            getModel().passengerRejectCertainDriver(
                it.order_id.toString(),
                it.driver_id.toString()
            )
        }

        dialogOffersPrice?.show()
        /**
         * Sized after show() so the full-width layout applies to the window actually displayed.
         */
        dialogOffersPrice?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)

    }


    //////////////////////////        Checking the drivers prices        ////////////////////////////////////////

    private fun checkingDialog() {
        // While the dialog is visible, a new offer only posts an event to the existing observers.
        // Otherwise a fresh dialog is built and the offers are fetched again.
        if (dialogOffersPrice != null) {
            if (dialogOffersPrice!!.isShowing) {
                getModel().newEventForDriverOffers.postValue("new_offer")
            } else {
                dialogShowPriceOffers()

            }
        } else
            dialogShowPriceOffers()
    }

    private fun getAppVersion(): Int {
        return 33
    }


    internal fun getLocalData(): LocalData {
        return localDataDelegate.value
    }

    private fun getModel(): OrdersViewModel {
        return modelDelegate.value
    }

    private fun getModelAuth(): AuthViewModel {
        return modelAuthDelegate.value
    }

    private fun getModelService(): ServicesViewModel {
        return modelServiceDelegate.value
    }
}
