/*
 * Shows the driver's past orders from the activity-scoped OrdersViewModel and requests them when
 * the view is created and again on each swipe-to-refresh. Three LiveData streams drive the screen.
 * The order list fills the adapter and attaches it to the RecyclerView. A separate Boolean stream
 * reveals the "no data" text. The response event toggles the progress bar and raises a toast on
 * error. Tapping an item hands the passenger's phone number to the dialer.
 */
package com.dev.taxi_inqar.ui.historyrides

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.dev.taxi_inqar.ui.orders.OrdersViewModel

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HistoryRidesFragmentDriver : Fragment() {

    companion object {
        fun newInstance() = HistoryRidesFragmentDriver()
    }

    private val model: OrdersViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_rides, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request goes out before the observers below exist; LiveData gives its latest value
        // to an observer once it becomes active, so an early result is still shown.
        model.getHistoryOrdersDrivers()

        // There is one adapter per view; each list emission replaces its data through setData.
        val adapter = HistoryRidesDriverAdapter()

        // The fragment view is the lifecycle owner, so this callback is removed with the view.
        // The isAdded check skips calls while detached before requireView is reached.
        model.postHistoryOrdersDriver.observe(viewLifecycleOwner, object : Observer<List<OrdersResponse>> {
            override fun onChanged(postHistoryOrdersData: List<OrdersResponse>) {
                if (isAdded) {
                    adapter.setData(postHistoryOrdersData)
                    // The layout manager and adapter are attached again on every emission, not
                    // once. A missing view is skipped by the safe calls.
                    requireView().findViewById<RecyclerView>(R.id.rvHistoryRides)?.layoutManager =
                        LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rvHistoryRides)?.adapter = adapter
                    hideProgress()
                }
            }
        })
        // Only the arrival of a value matters here; the Boolean itself is ignored, so even false
        // shows the "no data" text until a refresh or showProgress hides it.
        model.postHistoryOrdersDriverNull.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                requireView().findViewById<TextView>(R.id.noData)?.visibility = TextView.VISIBLE
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The swipe spinner is stopped at once; loading is shown by the progress bar
                    // that responseEvent controls.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)?.isRefreshing =
                        false
                    requireView().findViewById<TextView>(R.id.noData)?.visibility = TextView.GONE

                    model.getHistoryOrdersDrivers()
                }
            })

        // Tapping an order opens the dialer with the passenger's number
        adapter.onItemClickCall =
            fun(phone: OrdersResponse) {
                val intent = Intent(Intent.ACTION_DIAL)
                val numberPhone = phone.passengerEntity.phone

                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                intent.data = Uri.parse("tel:$numberPhone")
                activity?.startActivity(intent)
            }

        model.responseEvent.observe(viewLifecycleOwner, object : Observer<OrdersViewModel.ResponseEvent> {
            override fun onChanged(event: OrdersViewModel.ResponseEvent?) {
                event?.let {
                    if (it.isLoading) showProgress()
                    else {
                        hideProgress()
                        // The error toast appears only after loading ends, when an error is set
                        // and the fragment is still attached.
                        if (it.error != null && isAdded) Toast.makeText(
                            activity,
                            R.string.network_error,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })

    }

    /**
     * Hides the "no data" text as well, so an old empty message is not left on screen during a
     * reload. The view is nullable, so these calls do nothing once the view is gone.
     */
    private fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.progressBarHistoryOrders)?.visibility =
            View.VISIBLE
        view?.findViewById<TextView>(R.id.noData)?.visibility = View.GONE
    }

    private fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.progressBarHistoryOrders)?.visibility =
            View.GONE
    }
}
