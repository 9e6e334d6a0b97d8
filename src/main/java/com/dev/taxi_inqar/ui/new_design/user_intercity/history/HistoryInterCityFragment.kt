/*
 * Shows the user's intercity trip history in a list and loads it through the model on three
 * occasions: when the view is created, on pull-to-refresh, and when the connection comes back.
 * Results, errors, an empty-history signal and loading state each arrive as LiveData observed with
 * the view lifecycle. A loading event first clears the list and the empty label, then shows the
 * progress bar. The connection listener is only registered between onResume and onPause.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.user_intercity.NewIntercityViewModel
import com.dev.taxi_inqar.util.Utils
import com.gappscorp.connectivity.ConnectionListener
import com.gappscorp.connectivity.Connectivity
import kotlinx.android.synthetic.main.fragment_history_intercity.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HistoryInterCityFragment : Fragment(), ConnectionListener {

    companion object {
        fun newInstance() = HistoryInterCityFragment()
    }

    /**
     * Koin's sharedViewModel scopes this model to the host activity, so other fragments in that
     * activity see the same LiveData and requests.
     */
    private val model: NewIntercityViewModel by sharedViewModel()

    /**
     * One adapter lives for the fragment instance and is reused if the view is recreated; its
     * click handler is set in onViewCreated.
     */
    var adapter = HistoryDriversAdapter()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_intercity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.getUserIntercityHistory()

        swipeRefresh.setOnRefreshListener {
            model.getUserIntercityHistory()
            // The swipe spinner is stopped at once, because pBUserIntercityHistory shows progress
            // through responseEvent instead.
            swipeRefresh.isRefreshing = false
        }

        model.userIntercityHistoryValue.observe(viewLifecycleOwner, Observer { intecity ->
            rcViewHistoryDrivers?.adapter = adapter
            // Each emission replaces the adapter's contents with a mutable copy of intecity.data;
            // the adapter and layout manager are reassigned every time.
            adapter.setData(intecity.data.toMutableList())
            rcViewHistoryDrivers?.layoutManager = LinearLayoutManager(activity)
        })

        // These observers use the view lifecycle as owner; the isAdded check still guards the
        // toast.
        model.userIntercityHistoryError.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                if (isAdded)
                    Utils.toastShort(activity!!, it)
            }
        })

        model.userIntercityHistoryNull.observe(viewLifecycleOwner, Observer {
            // The label stays visible until hideViews runs on the next loading event or on
            // disconnect.
            tvNoOrders?.visibility = View.VISIBLE
        })

        model.responseEvent.observe(viewLifecycleOwner, Observer { responseEvent ->
            responseEvent?.let { loading ->
                if (loading.isLoading) {
                    // Clearing first keeps stale rows and the empty label hidden while a new
                    // request is running.
                    hideViews()
                    Utils.showProgress(pBUserIntercityHistory)
                } else {
                    Utils.hideProgress(pBUserIntercityHistory)
                }
            }
        })

        // Tapping a history item calls the driver, if a phone number is known
        adapter.onItemClick = { data ->
            data.creator.phone?.let {
                Utils.startCall(activity!!, it)
            }
        }
    }

    private fun hideViews() {
        adapter.clear()
        tvNoOrders?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // This pairs with the removal in onPause, so connectivity callbacks only arrive while the
        // fragment is resumed.
        Connectivity.addConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        Connectivity.removeConnectionListener(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            model.getUserIntercityHistory()
        } else {
            hideViews()
        }
    }
}
