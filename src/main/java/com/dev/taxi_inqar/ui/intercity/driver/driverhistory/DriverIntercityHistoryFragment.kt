/*
 * Runs the driver's intercity history screen on top of IntercityViewModel. When the view is
 * created it requests the history and watches historyRides to fill the adapter or show the empty
 * label. It also watches responseEvent to toggle the progress bar and the error or empty text. A
 * delete, whether it succeeds or fails, triggers a reload, and so does swipe-to-refresh. Tapping a
 * row's option opens a dialog that can dial the ride's creator or delete the entry; a delete
 * removes the row locally at once and asks the view model to delete it.
 */
package com.dev.taxi_inqar.ui.intercity.driver.driverhistory

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistoryItem
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import kotlinx.android.synthetic.main.activity_driver_intercity_history.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class DriverIntercityHistoryFragment : Fragment() {

    companion object {
        fun newInstance() = DriverIntercityHistoryFragment()
    }

    val model: IntercityViewModel by viewModel()
    /**
     * Created in onViewCreated before any observer or click handler uses it.
     */
    lateinit var adapter: AdapterDriverHistoryIntercity
    val status = 4

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_driver_intercity_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter has to exist before the first historyRides emission reaches setData and
        // before onItemClick is assigned below.
        adapter = AdapterDriverHistoryIntercity()
        // Starts the load; the results come back through historyRides and responseEvent.
        model.getHistoryIntercity()
        model.historyRides.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isNotEmpty()) {
                    // The cast requires the emitted list to be an ArrayList, because setData only
                    // accepts that type. The layout manager and adapter are attached again on
                    // every non-empty emission.
                    adapter.setData(it as ArrayList<IntercityHistoryItem>)
                    requireView().rvDriverHistoryIntercity.layoutManager =
                        LinearLayoutManager(activity)
                    requireView().rvDriverHistoryIntercity.adapter = adapter
                    requireView().rvDriverHistoryIntercity.visibility = View.VISIBLE
                    requireView().tvNoTrips.visibility = View.GONE
                } else {
                    requireView().rvDriverHistoryIntercity.visibility = View.GONE
                    requireView().tvNoTrips.visibility = View.VISIBLE
                }
            }
        })

        // Both delete outcomes reload the history, so the list ends up matching the view model's
        // data after removeAt's local change.
        model.deleteHistoryRidesError.observe(viewLifecycleOwner, Observer {

            model.getHistoryIntercity()
            hideProgress()

        })

        model.deleteHistoryRides.observe(viewLifecycleOwner, Observer {

           model.getHistoryIntercity()
           hideProgress()

        })

        model.responseEvent.observe(viewLifecycleOwner, Observer {
            it?.let {
                // While loading, the progress bar shows. After loading, an error sets the label to
                // network_error and isNull sets it to no_trips. If both are set, no_trips wins
                // because it is applied last.
                if (it.isLoading)
                    showProgress()
                else {
                    hideProgress()
                    it.error?.let {
                        requireView().tvNoTrips.visibility = View.VISIBLE
                        requireView().tvNoTrips.text = getString(R.string.network_error)
                    }

                    if (it.isNull) {
                        requireView().tvNoTrips.visibility = View.VISIBLE
                        requireView().tvNoTrips.text = getString(R.string.no_trips)
                    }
                }
            }
        })

        requireView().refreshView.setOnRefreshListener {
            // The swipe spinner is cleared at once; the reload reports its own progress through
            // responseEvent.
            requireView().refreshView.isRefreshing = false
            model.getHistoryIntercity()
            hideProgress()
        }

        adapter.onItemClick = { ordersResponse, position ->

            showEditAddOptionsDlg(ordersResponse, position)

        }


    }

    private fun showProgress() {
        // Both progress helpers hide tvNoTrips; only the observers make the label visible again.
        requireView().tvNoTrips.visibility = View.GONE
        requireView().pbDriverHistory.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        requireView().tvNoTrips.visibility = View.GONE
        requireView().pbDriverHistory.visibility = View.GONE
    }

    private fun showEditAddOptionsDlg(ordersResponse: IntercityHistoryItem, position: Int) {
        val dialog = Dialog(requireContext())
        // With no title and a transparent window background, only the custom layout's own shape
        // shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_history_intercity)

        val call_btn = dialog.findViewById(R.id.call) as Button
        val del_order = dialog.findViewById(R.id.delete) as Button

        call_btn.setOnClickListener {

            var phone = ordersResponse.ride.creatorInfo.phone
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(intent)
            dialog.dismiss()

        }

        del_order.setOnClickListener {

            // Deletes by the history item's id, not the ride's. The position comes from the click
            // and is used to drop the row at once, before the reload arrives.
            val rideId = ordersResponse.id.toString()
            model.deleteHistoryIntercity(rideId)
            adapter.removeAt(position)
            dialog.dismiss()

        }

        dialog.show()
    }
}
