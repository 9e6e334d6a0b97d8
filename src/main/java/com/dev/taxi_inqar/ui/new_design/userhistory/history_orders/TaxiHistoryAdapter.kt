/*
 * Keeps a mutable list of Data orders, which setData replaces as a whole and clear empties. Each
 * row shows origin, destination and formatted creation date. A click maps the row's current
 * position back to the list item.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.history_orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.Data
import com.dev.taxi_inqar.util.TimeDateUtil

/**
 * The passenger's past taxi orders, one row each; a tap hands the order to onItemClick.
 */
class TaxiHistoryAdapter : RecyclerView.Adapter<TaxiHistoryAdapter.ViewHolder>() {

    var listItems = mutableListOf<Data>()
    var onItemClick: ((Data) -> Unit)? = null

    /**
     * The size is read before clearing because notifyItemRangeRemoved needs the count of removed
     * rows. On an empty list, it notifies a zero-length range.
     */
    fun clear() {
        val size: Int = listItems.size
        listItems.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun setData(list: List<Data>) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter until setData is called again.
        this.listItems = list.toMutableList()
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // A holder that is being removed or is not yet laid out reports NO_POSITION (-1).
                // Indexing with it would throw, so the click is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(listItems[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_orders_city, parent, false))

    override fun getItemCount(): Int = listItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listItems[position]
        holder.itemView.findViewById<TextView>(R.id.tvAddrFrom).text = data.location_from
        holder.itemView.findViewById<TextView>(R.id.tvAddrTo).text = data.location_to
        // created_at is formatted with TimeDateUtil.getDate, the same formatter
        // CurrentOrdersFragment uses for the detail screen.
        holder.itemView.findViewById<TextView>(R.id.tvDateTimeTaxi).text = TimeDateUtil.getDate(data.created_at)
    }
}
