/*
 * Binds CarColor entries into rows showing a name and a colored swatch, and reports row taps
 * through onItemClick. setData swaps the whole list and redraws it, and the inner holder reads the
 * adapter's current items when a row is tapped.
 */
package com.dev.taxi_inqar.ui.carmodel.carcolor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.carbrands.CarColor
import kotlinx.android.synthetic.main.item_car_color.view.*
import kotlin.collections.emptyList

class CarColorAdapter : RecyclerView.Adapter<CarColorAdapter.RegionsHolder>() {
    var onItemClick: ((CarColor) -> Unit)? = null
    var items: List<CarColor> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsHolder =
        RegionsHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_car_color, parent, false)
        )


    override fun getItemCount() = items.size

    /**
     * Keeps the given list reference without copying it, and redraws every row because
     * notifyDataSetChanged carries no per-item change information.
     */
    fun setData(list: List<CarColor>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RegionsHolder, position: Int) {
        val item = items[position]
        holder.itemView.tvNameOfCity.text = item.name
        // Color.parseColor throws IllegalArgumentException for any code it cannot parse.
        holder.itemView.cardViewIcon.setBackgroundColor(Color.parseColor(item.color))

    }

    inner class RegionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // NO_POSITION covers a tap on a row that is being removed or is not yet laid out;
                // when no callback is set, taps do nothing.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(items[adapterPosition])
            }
        }
    }
}
