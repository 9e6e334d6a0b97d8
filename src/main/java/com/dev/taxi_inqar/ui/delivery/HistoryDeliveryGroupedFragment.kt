/*
 * Shows the driver's delivery history grouped by date. Each group from the shared
 * DeliveryViewModel is flattened into one list for DeliveryHistoryGroupedAdapter: an entry built
 * with 0 for each date, then entries built with 1 for that date's deliveries. The history is
 * requested when the view is created and again on swipe-to-refresh. LiveData observers then fill
 * the list or show the no-data text. Tapping a row opens DeliveryHistoryDetailActivity with the
 * delivery's fields as extras. Deleting removes the row locally and asks the view model to delete
 * it on the server.
 */
package com.dev.taxi_inqar.ui.delivery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.historydeliverygrouped.Shop
import com.dev.taxi_inqar.data.model.response.historyparsed.DeliveryHistory
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryHistoryDetailActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class HistoryDeliveryGroupedFragment : Fragment() {
    private val deliveryModel by sharedViewModel<DeliveryViewModel>()

    companion object {
        fun newInstance(): HistoryDeliveryGroupedFragment {
            return HistoryDeliveryGroupedFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created once per view and reused for every emission, so it must be cleared before each
        // rebuild.
        val historyList = arrayListOf<DeliveryHistory>()
        // The result arrives through the observer registered further down. LiveData passes the
        // latest value to an observer once it becomes active, so making the request first does not
        // lose data.
        deliveryModel.driverDeliveryGroupedHistory()
        val adapter = DeliveryHistoryGroupedAdapter()
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
        swipeRefreshLayout.setOnRefreshListener {
            // The refresh spinner is turned off at once. The reloaded data is shown later by the
            // history observer.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            deliveryModel.driverDeliveryGroupedHistory()
        }
        // The extra keys are the contract with the detail screen. The id, prices, shop and contact
        // data are copied from the tapped entry.
        adapter.onItemClick = {
            val intent = Intent(activity, DeliveryHistoryDetailActivity::class.java)
            intent.putExtra("id", it.id)
            intent.putExtra("deliveryPrice", it.delivery_price)
            intent.putExtra("orderPrice", it.price)
            intent.putExtra("payType", it.pay_type)
            intent.putExtra("changeSum", it.client_sum)
            intent.putExtra("comment", it.comment)
            intent.putExtra("shopAddress", it.shop.address)
            intent.putExtra("address", it.address)
            intent.putExtra("shopName", it.shop.name)
            intent.putExtra("shopIcon", it.shop?.icon)
            intent.putExtra("createdAt", it.created_at)
            intent.putExtra("userPhone", it.phone)
            intent.putExtra("bankName", it.bankName)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

        // The row is removed from the list right away, without waiting for the server reply. If
        // the delete fails, the error observer reloads the history so the row comes back.
        adapter.onItemClickDelete = { order ->
            deliveryModel.deleteDeliveryHistoryById(order.id.toString())
            adapter.deleteDelilveryFromList(order.id.toString())
        }
        // Each emission rebuilds historyList from scratch. For example, two dates with 3 and 1
        // deliveries give 2 headers + 4 rows = 6 entries. A null or empty value is treated as no data.
        deliveryModel.getDeliveryGroupedHistoryValue.observe(viewLifecycleOwner){groupedOrderList->
            historyList.clear()
            groupedOrderList?.takeIf { it.isNotEmpty() }?.let { itList ->
                for (groupHistory in itList){
                    // The date entry carries only the date and that day's delivery_sum. It gets an
                    // empty Shop so the shop field always has a value.
                    historyList.add(DeliveryHistory(0, date = groupHistory.date, delivery_sum = groupHistory.delivery_sum, shop = Shop()))
                    for(historyItem in groupHistory.supplies) {
                        // Each supply becomes a full entry. The customer phone comes from
                        // historyItem.user, and the shop is copied field by field into a new Shop.
                        historyList.add(DeliveryHistory(1, id = historyItem.id, address = historyItem.address, comment = historyItem.comment, status = historyItem.status, delivery_price = historyItem.delivery_price, created_at = historyItem.created_at, bankName = historyItem.productBankName, pay_type = historyItem.pay_type, phone = historyItem.user.phone, client_sum = historyItem.client_sum, price = historyItem.price, shop = Shop(historyItem.shop.address, historyItem.shop.icon, historyItem.shop.name, historyItem.shop.phone)))
                    }
                }
                requireView().findViewById<TextView>(R.id.noData)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvHistoryDeliveryDriver)?.visibility = View.VISIBLE
                adapter.setDataOrder(historyList)
                // The layout manager and adapter are set again on every emission, using the same
                // adapter instance each time.
                requireView().findViewById<RecyclerView>(R.id.rvHistoryDeliveryDriver)?.layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.rvHistoryDeliveryDriver)?.adapter = adapter
                requireView().findViewById<ProgressBar>(R.id.progressBarHistoryOrders)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noData)?.visibility = View.GONE
            } ?: run{
                requireView().findViewById<ProgressBar>(R.id.progressBarHistoryOrders)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noData)?.visibility = View.VISIBLE
            }
        }

        // On success only a message is shown, because the row was already removed when delete was
        // tapped.
        deliveryModel.deleteDeliveryHistoryValue.observe(viewLifecycleOwner){
            Toast.makeText(activity, "Успешно удален из истории", Toast.LENGTH_SHORT).show()
        }

        deliveryModel.deleteDeliveryHistoryValueError.observe(viewLifecycleOwner){
            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            deliveryModel.driverDeliveryGroupedHistory()
        }

        // A load failure shows the same no-data state as an empty history.
        deliveryModel.getDeliveryGroupedHistoryError.observe(viewLifecycleOwner){
            requireView().findViewById<ProgressBar>(R.id.progressBarHistoryOrders)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.noData)?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views that onViewCreated looks up through requireView all come from this layout.
        return inflater.inflate(R.layout.fragment_driver_history, container, false)
    }
}
