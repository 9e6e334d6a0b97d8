/*
 * Binds a list of orders into rows of item_history showing pickup, destination, date, time and
 * price followed by the tenge string. The date and time are cut from created_at, with the hour
 * moved six hours ahead. setData replaces the whole list and redraws every row. A tap on a row
 * hands the order at the holder's current position to onItemClick.
 */
package com.dev.taxi_inqar.ui.historyrides

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

class HistoryRidesAdapter : RecyclerView.Adapter<HistoryRidesAdapter.HistoryRidesHolder>() {

    inner class HistoryRidesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The order is looked up when the click happens, through adapterPosition, so it comes
            // from whatever list setData last installed.
            itemView.setOnClickListener { onItemClick?.invoke(items[adapterPosition]) }
        }
    }
    var onItemClick : ((order: OrdersResponse) -> Unit)? = null
    var items: List<OrdersResponse> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryRidesAdapter.HistoryRidesHolder {
        return HistoryRidesHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: List<OrdersResponse>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HistoryRidesAdapter.HistoryRidesHolder, position: Int) {
        val order = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = order.location_from
        holder.itemView.findViewById<TextView>(R.id.tvTitleTo).text = order.location_to
        // created_at is read by fixed positions: characters 0–9 as the date, 11–12 as the hour and
        // 14–15 as the minute, so it must be at least 16 characters long.
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = order.created_at.substring(0,10)
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${order.price} " + holder.itemView.resources.getString(R.string.tenge)
        val value = order.created_at.substring(11,13)
        // Shift the stored hour by six hours, wrapping past midnight
        var hour = Integer.parseInt(value)+6
        // Example: a stored hour of 20 becomes 26, drops to 2, and the date text is replaced by
        // the following day.
        if(hour>23){
            hour-=24
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = nextDay(order.created_at.substring(0,10))
        }
        var sHour = ""
        // Pads single-digit hours, so 2 shows as "02:".
        if(hour<=9){
            sHour= "0${hour}:"
        } else {
            sHour="$hour:"
        }
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = "$sHour${order.created_at.substring(14,16)}"
    }

    private fun nextDay(date: String): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The parser and the calendar share UTC, so the parsed midnight stays on the same date
        // before one day is added.
        format.timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = format.parse(date)!!
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return format.format(calendar.time)
    }
}
