/*
 * Shows a list of location search Item records, one item_city row each with its address_name as
 * text, and reports row taps to whoever sets onItemClick. setData swaps in a whole new list, and a
 * tapped row is looked up in whatever list is current at tap time.
 */
package com.dev.taxi_inqar.ui.to_gis.search_by_location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.double_gis.search_location.Item

import kotlinx.android.synthetic.main.item_city.view.*

class AddressByLocationAdapter :
    RecyclerView.Adapter<AddressByLocationAdapter.ViewHolder>() {

    var listItems: List<Item> = ArrayList()

    var onItemClick: ((Item) -> Unit)? = null

    fun setData(list: List<Item>) {
        // Keeps the caller's list object itself, so later edits to that list appear only after
        // another notify call.
        listItems = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while a row is being removed or rebound, and
                // skipping that case keeps the lookup inside listItems.
                if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(listItems[position])
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_city, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listItems[position]
        with(holder.itemView) {
            tvCityItem.text = item.address_name
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }


}
