/*
 * Lists city entries, each showing the city name and its region's name, and reports taps through
 * onItemClick. setData replaces the list and redraws every row, and a click reads the current list
 * at the holder's adapter position.
 */
package com.dev.taxi_inqar.ui.new_design.auth.cities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.v3.cities.Data
import kotlinx.android.synthetic.main.item_city.view.*

class CityAdapter : RecyclerView.Adapter<CityAdapter.ViewHolder>() {
    var listItems: MutableList<Data> = mutableListOf()
    // Taps are ignored while this is null.
    var onItemClick : ((Data) -> Unit)? = null

    // Keeps the caller's list by reference; later changes to that list show only after another
    // notify.
    fun setData( list: MutableList<Data> ){
        listItems = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder( LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false) )

    override fun getItemCount(): Int = listItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listItems[position]
        holder.itemView.tvCityItem.text = item?.name

        // A null region leaves this text empty.
        holder.itemView.tvArea.text = item?.region?.name
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The NO_POSITION check skips taps on rows that are being removed or not yet
                    // laid out, so the list is never indexed with -1.
                    if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(listItems[adapterPosition]!!)
                }
            })
        }
    }
}
