/*
 * Shows car brands as a list of name rows and reports which brand the user tapped through a
 * callback set by the owning screen.
 */
package com.dev.taxi_inqar.ui.carmodel.brands

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.carbrands.CarBrands

class CarBrandAdapter() : RecyclerView.Adapter<CarBrandAdapter.RegionsHolder>() {
    var items: List<CarBrands> = listOf()
    var onItemClick: ((CarBrands) -> Unit)? = null

    /**
     * The click listener is set once per holder and reads adapterPosition at click time, so it
     * resolves to whichever brand is currently bound; NO_POSITION, as during a pending removal, is
     * ignored.
     */
    inner class RegionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country, parent, false)
        return RegionsHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setData(list: List<CarBrands>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
        val region = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = region.name
    }
}
