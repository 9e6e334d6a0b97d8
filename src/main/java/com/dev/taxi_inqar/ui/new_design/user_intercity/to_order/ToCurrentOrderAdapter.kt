/*
 * Binds a list of taxi order Data into item_history_orders_city rows, filling in the origin, the
 * destination and the formatted creation date. The list is kept in listItemR, and reassigning that
 * field does not by itself refresh the RecyclerView.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity.to_order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.TimeDateUtil
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.Data

class ToCurrentOrderAdapter(listArray: List<com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.Data>, context: Context)
    : RecyclerView.Adapter<ToCurrentOrderAdapter.ViewHolder>() {
    /**
     * getItemCount and onBindViewHolder both read this list, so positions always index into it.
     */
    var listItemR: List<Data>

    init {
        this.listItemR = listArray
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_orders_city, parent, false))
    }

    override fun getItemCount(): Int {
        return listItemR.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The ViewHolder keeps no view references, so findViewById runs on every bind.
        val item = listItemR[position]
        holder.itemView.findViewById<TextView>(R.id.tvAddrFrom).text = item.location_from
        holder.itemView.findViewById<TextView>(R.id.tvAddrTo).text = item.location_to
        // created_at is formatted by TimeDateUtil.getDate, so the shown date format depends on
        // that helper.
        holder.itemView.findViewById<TextView>(R.id.tvDateTimeTaxi).text = TimeDateUtil.getDate(item.created_at)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
