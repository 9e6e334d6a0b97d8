/*
 * Shows car models in a RecyclerView, one row per model, with each row's text taken from the model
 * field of the item at that position. setData replaces the whole list and addData appends a page
 * to it, and both redraw every row. A row tap looks up the item at the holder's current position
 * and passes it to onItemClick.
 */
package com.dev.taxi_inqar.ui.carmodel.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.carbrands.CarModels

import kotlinx.android.synthetic.main.item_country.view.*

class CarModelAdapter : RecyclerView.Adapter<CarModelAdapter.RegionsHolder>() {

    var onItemClick: ((CarModels) -> Unit)? = null

    var items: List<CarModels> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)
        return RegionsHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(list: List<CarModels>) {
        items = list
        notifyDataSetChanged()
    }

    fun addData(list: List<CarModels>) {
        items = items + list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
        val region = items[position]
        holder.itemView.tvName.text = region.model
    }

    inner class RegionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Taps that arrive while the holder has no adapter position, such as during a rebind,
            // are ignored, so items is never indexed with NO_POSITION.
            itemView.setOnClickListener { adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(items[it]) } }
        }
    }
}
