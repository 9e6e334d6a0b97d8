/*
 * Binds orders into item_history_driver rows with the same pickup, destination, shifted date and
 * time, and tenge-suffixed price as the passenger list. Each row has two callbacks: a row tap goes
 * to onItemClick and a tap on ivCallToPassenger goes to onItemClickCall. Both receive the order at
 * the holder's current position in items. setData swaps the whole list and redraws every row.
 */
package com.dev.taxi_inqar.ui.historyrides

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

class HistoryRidesDriverAdapter : RecyclerView.Adapter<HistoryRidesDriverAdapter.HistoryRidesHolder>() {
    var onItemClick : ((ordersResponse: OrdersResponse) -> Unit)? = null
    var onItemClickCall : ((ordersResponse: OrdersResponse) -> Unit)? = null
    var items: List<OrdersResponse> = emptyList()

    inner class HistoryRidesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onItemClick?.invoke(items[adapterPosition]) }
            // The icon is found once per holder, so this listener is set at creation and kept
            // across rebinds.
            itemView.findViewById<ImageView>(R.id.ivCallToPassenger).setOnClickListener { onItemClickCall?.invoke(items[adapterPosition]) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryRidesHolder {
        return HistoryRidesHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history_driver, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: List<OrdersResponse>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HistoryRidesHolder, position: Int) {
        val order = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = order.location_from
        holder.itemView.findViewById<TextView>(R.id.tvTitleTo).text = order.location_to
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = order.created_at.substring(0,10)
        // Shift the stored hour by six hours, wrapping past midnight
        var hour = Integer.parseInt(order.created_at.substring(11,13))+6
        if(hour>23){
            hour-=24
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = nextDay(order.created_at.substring(0,10))
        }
        var sHour = ""
        // Zero-pads hours 0–9, so 0 shows as "00:".
        if(hour<=9){
            sHour= "0${hour}:"
        } else {
            sHour="$hour:"
        }
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = "$sHour${order.created_at.substring(14,16)}"
      holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${order.price} " + holder.itemView.resources.getString(R.string.tenge)
    }

    private fun nextDay(date: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        // Parsing and formatting both use the device's default time zone, so the parsed midnight
        // comes back out as the same calendar date plus one day.
        calendar.time = format.parse(date)!!
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return format.format(calendar.time)
    }
}
