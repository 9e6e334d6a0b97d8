/*
 * Loads the passenger's current taxi orders through the shared UserHistoryViewModel and shows them
 * with TaxiCurrentOrdersAdapter. It reacts to four LiveData streams: orders, error text, empty
 * result and loading state. A load is requested on view creation, on swipe-to-refresh and when
 * connectivity returns. The connectivity listener is registered only between onResume and onPause.
 * Tapping an order opens TaxiHistoryFullContentItemActivity with an OrderCity that has only some
 * fields filled.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.current_orders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.userhistory.OrderCity
import com.dev.taxi_inqar.ui.new_design.userhistory.UserHistoryViewModel
import com.dev.taxi_inqar.ui.new_design.userhistory.history_orders.TaxiHistoryFullContentItemActivity
import com.dev.taxi_inqar.util.TimeDateUtil
import com.dev.taxi_inqar.util.Utils
import com.gappscorp.connectivity.ConnectionListener
import com.gappscorp.connectivity.Connectivity

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The passenger's taxi orders still under way: the first tab of the order history, laid out as
 * the past orders tab.
 */
class CurrentOrdersFragment : Fragment(), ConnectionListener {

    /**
     * sharedViewModel scopes the model to the activity, so other fragments of that activity see
     * the same instance and LiveData.
     */
    private val model by sharedViewModel<UserHistoryViewModel>()
    var adapter = TaxiCurrentOrdersAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load is requested before the observers attach; LiveData still hands them its latest
        // value once they do.
        model.getCurrentTaxiOrders()
        view.findViewById<RecyclerView>(R.id.rcViewHistory).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rcViewHistory).layoutManager = LinearLayoutManager(requireActivity())
        view.findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            model.getCurrentTaxiOrders()
            // The swipe spinner is stopped at once; progress for the reload is then shown by
            // progressBarUserHistory through responseEvent.
            view.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
        }
        model.userCurrentTaxiValue.observe(viewLifecycleOwner, Observer {
            adapter.setData(it.data.toMutableList())
        })
        model.userCurrentTaxiError.observe(viewLifecycleOwner, Observer {
            if (it != null) Utils.toastShort(requireActivity(), it)
        })
        // The emitted value is ignored: any emission shows the empty-state text, which hideViews
        // hides again when the next load starts.
        model.userCurrentTaxiNull.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.tvNoOrders).visibility = View.VISIBLE
        })
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            // At the start of a load, the old rows and the empty text are cleared first, so stale
            // items never appear beside the progress bar.
            if (it?.isLoading == true) {
                hideViews()
                Utils.showProgress(view.findViewById(R.id.progressBarUserHistory))
            } else Utils.hideProgress(view.findViewById(R.id.progressBarUserHistory))
        })
        // The past order's detail screen; a current order has no driver or review yet to fill it.
        adapter.onItemClick = { order ->
            val city = OrderCity().apply {
                location_from = order.location_from
                location_to = order.location_to
                // Fields not set here keep their OrderCity defaults: empty strings or null. Price
                // is the order's own value.
                date = TimeDateUtil.getDate(order.created_at)
                price = order.price
            }
            startActivity(Intent(requireActivity(), TaxiHistoryFullContentItemActivity::class.java).putExtra("extra_object", city))
        }
    }

    /**
     * Empties the list and hides the empty-state text. It runs when a load starts and when the
     * connection is lost.
     */
    private fun hideViews() {
        adapter.clear()
        requireView().findViewById<TextView>(R.id.tvNoOrders).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The listener is only registered while the fragment is resumed, so connectivity changes
        // trigger no reload while it is paused.
        Connectivity.addConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        Connectivity.removeConnectionListener(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // A restored connection reloads the orders. A lost one clears the shown orders rather than
        // leaving possibly stale ones.
        if (connected) model.getCurrentTaxiOrders() else hideViews()
    }
}
