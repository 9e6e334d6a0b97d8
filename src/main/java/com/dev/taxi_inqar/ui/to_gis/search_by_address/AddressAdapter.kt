/*
 * Binds a list of address search results to rows of the item_city layout, showing each item's
 * address_name. setData replaces the whole list and redraws every row. The click listener is
 * installed once per holder and looks up the item by the holder's position at the moment of the
 * tap.
 */
package com.dev.taxi_inqar.ui.to_gis.search_by_address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.double_gis.search_address.Item

import kotlinx.android.synthetic.main.item_city.view.*

/**
 * The addresses a text search found, one row each; a tap hands the row's item to onItemClick.
 */
class AddressAdapter :
    RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    // This property is publicly settable, but assigning it directly does not notify the view;
    // setData is the path that redraws the rows.
    var listItems: List<Item> = ArrayList()

    private var onItemClick: ((Item) -> Unit)? = null

    fun setOnItemClick(onItemClick: (Item) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setData(list: List<Item>) {
        listItems = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // Rows mid-removal report NO_POSITION, and that value is skipped so it is never
                // used as an index into listItems.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(listItems[adapterPosition])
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
