package com.dev.taxi_inqar.ui.new_design.user_intercity.to_order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.Data

/**
 * Holds the taxi orders given at construction; the context argument is never stored.
 */
class ToCurrentOrderAdapter(listArray: List<com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.Data>, context: Context)
    : RecyclerView.Adapter<ToCurrentOrderAdapter.ViewHolder>() {
    var listItemR: List<Data>

    init {
        this.listItemR = listArray
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        TODO("Not yet implemented")
    }

    /**
     * The row count follows the list passed in, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return listItemR.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        TODO("Not yet implemented")
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
