/*
 * Lists Cities by name in a RecyclerView and reports taps through onItemClick. Callers replace the
 * whole list with setDataRegions, which redraws every row. Each holder looks up the tapped item
 * from its current adapter position at click time.
 */
package com.dev.taxi_inqar.ui.registration.countries.cities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.location.city.Cities

class CitiesAdapter : RecyclerView.Adapter<CitiesAdapter.RegionsHolder>() {
    var items: List<Cities> = emptyList()
    /**
     * While null, taps are ignored; the callback receives the Cities object itself, not its
     * position.
     */
    var onItemClick: ((Cities) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsHolder {
        return RegionsHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_country,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setDataRegions(list: List<Cities>){
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
        val regions: Cities = items[position]
        holder.itemView.let {
            val tvName: TextView = it.findViewById(R.id.tvName)
            tvName.text = regions.name
        }

    }

    inner class RegionsHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener{
                val position = adapterPosition
                // NO_POSITION is returned while a row is being removed or the data has just been
                // invalidated, so such taps are dropped instead of indexing items out of range.
                if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(items[position])
            }
        }
    }

}
