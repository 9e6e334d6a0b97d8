/*
 * Shows the passenger's intercity ride history as a list backed by IntercityViewModel LiveData.
 * onViewCreated requests the history, then observes the result and the loading events to switch
 * between the list, the "no trips" text and a progress bar. Swipe-to-refresh asks for the history
 * again. Tapping a row opens a dialog that can dial the ride creator or delete the entry. A delete
 * removes the row at once, and the history is reloaded when the delete result or error arrives.
 */
package com.dev.taxi_inqar.ui.intercity.passenger.passengerhistory

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistory
import com.dev.taxi_inqar.data.model.response.intercity.history.IntercityHistoryItem
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class PassengerIntercityHistoryFragment : Fragment() {

    /**
     * Created in onViewCreated before onItemClick is assigned, so touching it earlier throws.
     */
    lateinit var adapter: AdapterPassengerHistoryIntercity
    /**
     * Provided by Koin and scoped to this fragment.
     */
    val model: IntercityViewModel by viewModel()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.activity_passenger_intercity_history,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        adapter = AdapterPassengerHistoryIntercity()
        // The request is sent before the observers below are attached. LiveData still hands the
        // latest value to an observer when it attaches, so a fast result is not lost.
        model.getHistoryIntercity()


        // A null emission is ignored and leaves the views as they were.
        model.historyRides.observe(viewLifecycleOwner) { history: IntercityHistory? ->
            if (history != null) {
                if (history.isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rvPassengerHistoryIntercity).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.GONE

                    adapter.setData(history as ArrayList<IntercityHistoryItem>)

                    // The layout manager and adapter are reassigned on every non-empty emission.
                    requireView().findViewById<RecyclerView>(R.id.rvPassengerHistoryIntercity).layoutManager =
                        LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rvPassengerHistoryIntercity).adapter =
                        adapter

                } else {
                    // An empty list hides the RecyclerView and shows the no-trips text in its
                    // place.
                    requireView().findViewById<RecyclerView>(R.id.rvPassengerHistoryIntercity).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.VISIBLE

                }
            }
        }


        requireView().apply {
            // The swipe spinner is cleared at once, so loading feedback comes from
            // pbPassengerHistory through responseEvent.
            findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
                findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing =
                    false
                model.getHistoryIntercity()
                hideProgress()
            }
        }

        // A loading event shows the progress bar. Otherwise the progress bar is hidden, and an
        // error or an empty result shows a message. If both error and isNull are set, the no_trips
        // text wins because it is assigned last.
        model.responseEvent.observe(viewLifecycleOwner) { event ->
            if (event != null) {
                if (event.isLoading) {
                    showProgress()

                } else {
                    // hideProgress also hides tvNoTrips, so the text stays hidden unless one of
                    // the checks below shows it again.
                    hideProgress()

                    if (event.error != null) {
                        requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.VISIBLE

                        requireView().findViewById<TextView>(R.id.tvNoTrips).text =
                            getString(R.string.network_error)
                    }
                    if (event.isNull) {
                        requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvNoTrips).text =
                            getString(R.string.no_trips)

                    }
                }
            }
        }

        // The position is passed along so the dialog can remove that row from the adapter.
        adapter.onItemClick = { order, position ->
            showEditAddOptionsDlg(order, position)
        }

        // Failure and success both reload the history, so the list matches the server even after
        // the optimistic removal.
        model.deleteHistoryRidesError.observe(viewLifecycleOwner) {
            model.getHistoryIntercity()
            hideProgress()
        }

        model.deleteHistoryRides.observe(viewLifecycleOwner) {
            model.getHistoryIntercity()
            hideProgress()

        }
    }

    /**
     * The message is hidden so it does not overlap the spinner.
     */
    private fun showProgress() {
        requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pbPassengerHistory).visibility = View.VISIBLE

    }

    private fun hideProgress() {
        requireView().findViewById<TextView>(R.id.tvNoTrips).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pbPassengerHistory).visibility = View.GONE
    }


    private fun showEditAddOptionsDlg(
        ordersResponse: IntercityHistoryItem,
        position: Int
    ) {
        // A new dialog is built for each tap and is not kept in a field.
        val dialog = Dialog(requireContext())
        dialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            setCancelable(true)

            // A transparent window background lets the layout's own shape show.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.dialog_history_intercity)

            val call = findViewById<Button>(R.id.call)
            val delete = findViewById<Button>(R.id.delete)


            call.setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is required.
                val phone: String = ordersResponse.ride.creatorInfo.phone
                val intent =
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                startActivity(intent)

                dismiss()
            }

            delete.setOnClickListener {
                // The row is removed without waiting for the server; the observers above reload
                // the list once the delete finishes.
                model.deleteHistoryIntercity(ordersResponse.id.toString())
                adapter.removeAt(position)
                dismiss()
            }
        }.show()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle setup.
         */
        fun newInstance(): PassengerIntercityHistoryFragment {
            return PassengerIntercityHistoryFragment()
        }
    }


}
