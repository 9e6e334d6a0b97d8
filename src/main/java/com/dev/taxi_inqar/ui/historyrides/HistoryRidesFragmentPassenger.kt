/*
 * Shows the passenger's past orders from the activity-scoped OrdersViewModel and lets any of them
 * be reused as a new order. The history is requested when the view is created and on each
 * swipe-to-refresh. The list stream fills the adapter. The response event drives the progress bar,
 * the "no data" text through its isNull flag, and a network error toast. Tapping an order opens a
 * dialog whose two buttons replace the main container with HomeFragment. Both pass the order's
 * origin, destination and price, and differ only in the order of the first two Boolean flags.
 */
package com.dev.taxi_inqar.ui.historyrides

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.home.HomeFragment
import com.dev.taxi_inqar.ui.orders.OrdersViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HistoryRidesFragmentPassenger : Fragment() {

    private val model: OrdersViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are registered after this call; LiveData still passes the latest value to
        // them once they become active.
        model.getHistoryOrdersPassenger()

        val allAdapterPostHistoryOrders = HistoryRidesAdapter()

        // Each tapped row opens the options dialog for that order.
        allAdapterPostHistoryOrders.onItemClick =
            fun(ordersResponse: OrdersResponse) {
                showEditAddOptionsDlg(ordersResponse)
            }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The swipe spinner is stopped right away, and the old "no data" text is
                    // hidden before the new request.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
                        .isRefreshing = false
                    requireView().findViewById<TextView>(R.id.noData).visibility = TextView.GONE

                    model.getHistoryOrdersPassenger()
                }
            })

        // Each emission replaces the adapter data and attaches a fresh LinearLayoutManager and the
        // adapter to the RecyclerView again.
        model.postHistoryOrdersEvent.observe(this,
            object : Observer<List<OrdersResponse>> {
                override fun onChanged(
                    postHistoryOrders: List<OrdersResponse>?
                ) {
                    allAdapterPostHistoryOrders.setData(postHistoryOrders!!)
                    requireView().findViewById<RecyclerView>(R.id.rvHistoryRides).layoutManager =
                        LinearLayoutManager(
                            activity
                        )
                    requireView().findViewById<RecyclerView>(R.id.rvHistoryRides).adapter =
                        allAdapterPostHistoryOrders
                }
            })

        model.responseEvent.observe(this, object : Observer<OrdersViewModel.ResponseEvent> {
            override fun onChanged(event: OrdersViewModel.ResponseEvent?) {
                event?.let {
                    // Loading also stops the swipe spinner, in case the load was not started by a
                    // swipe.
                    if (it.isLoading) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing =
                            false
                        showProgress()
                    } else {
                        hideProgress()
                        // The "no data" text is shown only when a finished response has isNull
                        // set. showProgress here does not hide it, so only onRefresh clears it.
                        if (it.isNull) requireView().findViewById<TextView>(R.id.noData).visibility =
                            TextView.VISIBLE
                        if (it.error != null) Toast.makeText(
                            activity,
                            R.string.network_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    private fun showEditAddOptionsDlg(ordersResponse: OrdersResponse) {
        // The dialog uses the fragment's context; context!! throws if the fragment is no longer
        // attached.
        val dialog = Dialog(context!!)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must run before setContentView, or Android rejects it. The
        // transparent background lets the layout's own shape show.
        dialog.setContentView(R.layout.dialog_history_options)

        // The dialog layout must contain both ids as Buttons, or these casts fail.
        val repeatOrder = dialog.findViewById(R.id.repeatOrder) as Button
        val reverseOrder = dialog.findViewById(R.id.reverseOrder) as Button

        // These values are read once, when the dialog is built. Both buttons pass locationFrom and
        // locationTo in the same order; only the first two Boolean arguments to
        // HomeFragment.newInstance differ.
        val locationFrom = ordersResponse.location_from
        val locationTo = ordersResponse.location_to
        val priceValue = ordersResponse.price

        repeatOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Replaces this fragment in container_fragment. No addToBackStack is called, so
                // Back does not return to the history list. The last two arguments are empty
                // strings.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(
                        R.id.container_fragment, HomeFragment.newInstance(
                            true,
                            false,
                            locationFrom,
                            locationTo,
                            priceValue.toString(),
                            "",
                            ""
                        )
                    )
                    ?.commit()
                dialog.dismiss()
            }
        })
        reverseOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Same as the repeat button, but with the first two flags passed as false and
                // true.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(
                        R.id.container_fragment, HomeFragment.newInstance(
                            false,
                            true,
                            locationFrom,
                            locationTo,
                            priceValue.toString(),
                            "",
                            ""
                        )
                    )
                    ?.commit()
                dialog.dismiss()
            }
        })

        // The dialog can be closed with Back or by tapping outside it, as set above.
        dialog.show()
    }

    /**
     * Unlike the driver screen, this uses requireView(), which throws if it is called after the
     * view is destroyed.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarHistoryOrders).visibility =
            View.VISIBLE
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarHistoryOrders).visibility =
            View.GONE
    }
}
