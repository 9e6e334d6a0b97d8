/*
 * Shows a mixed order history list in a RecyclerView, drawing taxi rides and other orders with two
 * different row layouts. getItemViewType picks a row kind from each item's orderType,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sends the row
 * to onBindTaxi or onBindDelivery. Each bind method fills the row's views and sets a click
 * listener that opens a detail screen with the item's fields as intent extras. All of these
 * callbacks read positions from the shared listArrayR, so the list must not change without the
 * adapter being notified.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.history_orders

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.v3.history_orders.CurrentOrderItem
import com.dev.taxi_inqar.ui.new_design.userhistory.OrderCity

class HistoryOrdersAdapter(listArray: ArrayList<CurrentOrderItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * View type codes: 0 marks a taxi row and 1 marks any other order; onCreateViewHolder
         * throws for any other value.
         */
        const val TYPE_TAXI= 0
        const val TYPE_ORDER = 1
    }

    /**
     * Holds the same list object passed to the constructor, so changes made through either
     * reference show up in getItemCount and binding.
     */
    var listArrayR = listArray

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns only TYPE_TAXI or TYPE_ORDER, so the throwing branch is reached
        // only if another type code is supplied.
        return when (viewType) {
            TYPE_TAXI -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_history_orders_city, parent, false)
                HistoryViewHolder(view)
            }
            TYPE_ORDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_current_orders, parent, false)
                CurrentOrdersViewHolder(view)
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun getItemCount(): Int {
        return listArrayR.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listArrayR[position]
        // Branches on the holder's own view type rather than re-reading orderType, so the cast
        // inside each bind method matches the holder created for that type.
        when (holder.itemViewType) {
            TYPE_TAXI -> {
                onBindTaxi(holder, item)
            }
            TYPE_ORDER -> {
                onBindDelivery(holder, item)
            }
            else -> throw IllegalArgumentException()
        }
    }

    fun onBindDelivery(holder: RecyclerView.ViewHolder, rowDate: CurrentOrderItem) {
        val ordersHolder = holder as CurrentOrdersViewHolder
        // institutionImage is used as a drawable resource id and asserted non-null, so a delivery
        // item without it throws when the row is bound.
        ordersHolder.institutionImage.setImageResource(rowDate.institutionImage!!)
        ordersHolder.titleInstitution.text = rowDate.titleInsitution
        ordersHolder.orderNumb.text = rowDate.orderNumb
        ordersHolder.orderDate.text = rowDate.orderdate
        ordersHolder.orderStatus.text = rowDate.orderStatus
        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows, which is captured as rowDate.
        ordersHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val context = holder.itemView.context
                val intent = Intent(context, OrderHistoryFullContentItemActivity::class.java)
                intent.putExtra("title", rowDate.titleInsitution)
                intent.putExtra("orderNumb", rowDate.orderNumb)
                intent.putExtra("orderDate", rowDate.orderdate)
                intent.putExtra("orderStatus", rowDate.orderStatus)
                intent.putExtra("orderImg", rowDate.institutionImage!!)
                ordersHolder.itemView.context.startActivity(intent)
            }
        })
    }

    fun onBindTaxi(holder: RecyclerView.ViewHolder, rowDate: CurrentOrderItem) {
        val taxiHolder = holder as HistoryViewHolder
        // cityImage is likewise a resource id that must be non-null for taxi items.
        taxiHolder.taxiImage.setImageResource(rowDate.cityImage!!)
        taxiHolder.addrFrom.text = rowDate.cityFrom
        taxiHolder.addrTo.text = rowDate.cityTo
        taxiHolder.taxiDate.text = rowDate.cityDate
        taxiHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val context = holder.itemView.context
                val intent = Intent(context, TaxiHistoryFullContentItemActivity::class.java)
                // The taxi detail screen gets a single OrderCity under "extra_object" instead of
                // separate extras, and null city fields become empty strings.
                intent.putExtra("extra_object", OrderCity().apply {
                    location_from = rowDate.cityFrom ?: ""
                    location_to = rowDate.cityTo ?: ""
                    date = rowDate.cityDate ?: ""
                })
                holder.itemView.context.startActivity(intent)
            }
        })
    }

    // Every order type other than "taxi" is shown as a delivery order
    override fun getItemViewType(position: Int): Int {
        val item = listArrayR[position]
        // The match is exact and case-sensitive, so "taxi" gives 0 while "Taxi" gives 1.
        return when (item.orderType) {
            "taxi" -> TYPE_TAXI
            else -> TYPE_ORDER
        }
    }

    /**
     * Looks up the four views of item_history_orders_city once, so binding does not search the row
     * again.
     */
    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val taxiImage: ImageView = view.findViewById(R.id.imageView)
        val addrFrom: TextView = view.findViewById(R.id.tvAddrFrom)
        val addrTo: TextView = view.findViewById(R.id.tvAddrTo)
        val taxiDate: TextView = view.findViewById(R.id.tvDateTimeTaxi)
    }

    /**
     * Caches the five views of item_current_orders that onBindDelivery fills.
     */
    inner class CurrentOrdersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleInstitution: TextView = view.findViewById(R.id.tvInstitutionName)
        val orderNumb: TextView = view.findViewById(R.id.tvOrderNumb)
        val institutionImage: ImageView = view.findViewById(R.id.ivDriverImage)
        val orderDate: TextView = view.findViewById(R.id.tvOrderDate)
        val orderStatus: TextView = view.findViewById(R.id.tvOrderStatus)
    }
}
