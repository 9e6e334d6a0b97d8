/*
 * Shows each SupplyProduct as one row with its quantity, product name and either a price or a
 * bonus icon. The list is replaced as a whole through setDataOrder, which makes RecyclerView
 * rebind every visible row. Each bind then looks up the row's views by id from the item view,
 * since the holder keeps no references.
 */
package com.dev.taxi_inqar.ui.delivery

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.get_active_delivery.SupplyProduct
import java.util.TimeZone

open class DeliveryProductAdapter : RecyclerView.Adapter<DeliveryProductAdapter.DeliveryProductHolder>() {
    var items: List<SupplyProduct> = emptyList()

    inner class DeliveryProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryProductHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_delivery_product,
            parent,
            false)

        return DeliveryProductHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The new list is stored as given and all rows are redrawn. There is no per-item change
     * notification, so every row is rebound even if only one product changed.
     */
    fun setDataOrder(list: List<SupplyProduct>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DeliveryProductHolder, position: Int) {
        val order = items[position]
        val timeZone = TimeZone.getDefault() // Get the default time zone of the device.
        Log.d("timezone", timeZone.displayName)
        holder.itemView.findViewById<TextView>(R.id.tvQuantity).text = order.quantity.toString()
        holder.itemView.findViewById<TextView>(R.id.tvName).text = order.product?.name
        // A price of 0 or less marks a bonus item. For example, price 150 shows "150 ₸" and hides
        // the icon, while price 0 shows the icon instead. Both branches set both views because
        // recycled holders keep the visibility from their last bind. INVISIBLE keeps the price's
        // space in the layout.
        if (order.price > 0){
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = order.price.toString() +" ₸"
            holder.itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivBonusItem).visibility = View.GONE
        } else{
            holder.itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivBonusItem).visibility = View.VISIBLE
        }
    }
}
