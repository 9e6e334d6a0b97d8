/*
 * A Fragment that lists the user's past taxi orders from a UserHistoryViewModel shared with the
 * host activity. Loading starts when the view is created, when the user pulls to refresh, and when
 * connectivity returns. LiveData observers handle four outputs: the order data, error text, an
 * empty result and loading state. Each new load clears the adapter and hides the "no orders"
 * label. Tapping a row copies the order into an OrderCity and opens the detail activity.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.history_orders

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
import com.dev.taxi_inqar.util.TimeDateUtil
import com.dev.taxi_inqar.util.Utils
import com.gappscorp.connectivity.ConnectionListener
import com.gappscorp.connectivity.Connectivity

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HistoryFragment : Fragment(), ConnectionListener {

    // View model shared with the host activity
    private val model by sharedViewModel<UserHistoryViewModel>()
    /**
     * The adapter belongs to the fragment instance, so it survives view recreation, and
     * onViewCreated sets its click callback again each time.
     */
    var adapter = TaxiHistoryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model.getHistoryTaxiOrders()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            model.getHistoryTaxiOrders()
            // The swipe spinner is stopped right away, and the progress bar from responseEvent
            // shows the actual loading instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
        }
        model.userHistoryTaxiValue.observe(viewLifecycleOwner, Observer {
            // The adapter and a new LinearLayoutManager are set again on every emission, so the
            // list is wired up even on the first result.
            requireView().findViewById<RecyclerView>(R.id.rcViewHistory)?.adapter = adapter
            adapter.setData(it.data)
            requireView().findViewById<RecyclerView>(R.id.rcViewHistory)?.layoutManager = LinearLayoutManager(requireActivity())
        })
        model.userHistoryTaxiError.observe(viewLifecycleOwner, Observer {
            // isAdded guards requireActivity, which throws if the fragment is detached when an
            // error arrives.
            if (isAdded && it != null) {
                Utils.toastShort(requireActivity(), it)
            }
        })
        model.userHistoryTaxiNull.observe(viewLifecycleOwner, Observer {
            // This only makes the label visible, and hideViews sets it back to GONE when the next
            // load starts.
            requireView().findViewById<TextView>(R.id.tvNoOrders)?.visibility = View.VISIBLE
        })
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isLoading) {
                    // Old rows and the empty label are cleared before the spinner appears, so
                    // stale results are not shown during a reload.
                    hideViews()
                    Utils.showProgress(requireView().findViewById(R.id.progressBarUserHistory))
                } else {
                    Utils.hideProgress(requireView().findViewById(R.id.progressBarUserHistory))
                }
            }
        })
        // Nested driver and review fields are flattened into OrderCity. The ratings become
        // strings, and the date is formatted the same way as in the list.
        adapter.onItemClick = {
            val city = OrderCity().apply {
                location_from = it.location_from
                location_to = it.location_to
                date = TimeDateUtil.getDate(it.created_at)
                image = it.driverInfo.avatar
                price = it.price
                driverName = it.driverInfo.fio
                driverRating = it.driverInfo.rating.toString()
                carNumber = it.driverInfo.car.number
                carModel = it.driverInfo.car.model
                review = it.driverReview.comment_for_passenger
                rating_for_passenger = it.driverReview.rating_for_passenger.toString()
                phone = it.driverInfo.phone
            }
            Intent(requireActivity(), TaxiHistoryFullContentItemActivity::class.java).also { intent ->
                intent.putExtra("extra_object", city)
                // The order travels under the key "extra_object", which must match the key the
                // receiving activity reads.
                startActivity(intent)
            }
        }
    }
    private fun hideViews() {
        adapter.clear()
        requireView().findViewById<TextView>(R.id.tvNoOrders)?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // The listener is registered only while the fragment is resumed, and onPause removes it,
        // so background connectivity changes do not trigger loads.
        Connectivity.addConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        Connectivity.removeConnectionListener(this)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // Regaining a connection reloads the history. Losing it clears the list and the empty
        // label, but it does not show an error.
        if (connected)
            model.getHistoryTaxiOrders()
        else
            hideViews()
    }
}
