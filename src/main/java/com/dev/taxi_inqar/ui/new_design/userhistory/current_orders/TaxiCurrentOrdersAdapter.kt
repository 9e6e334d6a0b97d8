/*
 * A RecyclerView adapter that shows each current order's pickup and drop-off addresses and its
 * formatted creation date, and hands the tapped order to the onItemClick callback. setData and
 * filterList replace the whole list and redraw every row, addData appends to the list, and clear
 * empties it in place.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.current_orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.v3.user_current_orders.Data
import com.dev.taxi_inqar.util.TimeDateUtil

class TaxiCurrentOrdersAdapter: RecyclerView.Adapter<TaxiCurrentOrdersAdapter.ViewHolder>() {

    var listItems = mutableListOf<Data>()
    var onItemClick: ((Data) -> Unit)? = null

    fun clear() {
        // The count is read before clearing because listItems.size is 0 afterwards, and the
        // removal notice needs the old row count.
        val size: Int = listItems.size
        listItems.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun setData(list: MutableList<Data>) {
        // The adapter keeps the caller's list object itself, not a copy, so both sides share the
        // same list.
        this.listItems = list
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<Data>) {
        list.forEach {
            listItems.add(it)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or not yet laid out,
                // and indexing with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(listItems[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_orders_city, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listItems[position]

        holder.itemView.findViewById<TextView>(R.id.tvAddrFrom).text = data.location_from
        holder.itemView.findViewById<TextView>(R.id.tvAddrTo).text = data.location_to
        // created_at goes through TimeDateUtil.getDate, the same formatting HistoryFragment uses
        // for its detail screen.
        holder.itemView.findViewById<TextView>(R.id.tvDateTimeTaxi).text = TimeDateUtil.getDate(data.created_at)
    }

    /**
     * This replaces the list rather than filtering in place, so getItemCount and onBindViewHolder
     * read from filteredList from now on.
     */
    fun filterList(filteredList: ArrayList<Data>) {
        listItems = filteredList
        notifyDataSetChanged()
    }
}
