/*
 * Shows active delivery orders in a RecyclerView, binding each order's shop, destination, price,
 * number, ready time and creation time into item_delivery rows. The orders live in items.
 * setDataOrder replaces the list, addNewDelilvery puts an order on top, and
 * deleteDelilveryFromList drops orders by id. Each of these calls notifyDataSetChanged, so every
 * visible row rebinds. A row tap passes the order at the holder's current position to onItemClick.
 */
package com.dev.taxi_inqar.ui.delivery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.delivery_orders.Data
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageDelivery
import kotlinx.android.synthetic.main.item_delivery.view.*

class DeliveryAdapter : RecyclerView.Adapter<DeliveryAdapter.DeliveryHolder>() {

    // setDataOrder stores the caller's list reference itself, so adds and removals made here also
    // change that list.
    var items: MutableList<Data> = mutableListOf()
    var onItemClick: ((Data) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryHolder {
        return DeliveryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_delivery, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setDataOrder(list: MutableList<Data>) {
        items = list
        notifyDataSetChanged()
    }

    fun addNewDelilvery(deliveryOrder: Data) {
        // Index 0 puts the newest order first; a full refresh follows instead of an insert
        // notification.
        items.add(0, deliveryOrder)
        notifyDataSetChanged()
    }

    fun deleteDelilveryFromList(id: String) {
        // A non-numeric id throws NumberFormatException before anything is removed. Removing
        // through the iterator lets every order with a matching id go, not only the first, without
        // a concurrent modification error.
        val parsedId = id.toInt()
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            if (parsedId == iterator.next().id) {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DeliveryHolder, position: Int) {
        //For circle progress bar
        val progressDrawable = getProgressDrawable(holder.itemView.context)

        items[position].apply {
            // The else branch clears the text so a recycled row does not keep the previous order's
            // shop address.
            if (this.deliveryShop.address != null) {
                holder.itemView.tvFromAddress.setText(this.deliveryShop.address)
            } else {
                holder.itemView.tvFromAddress.setText("")
            }
            holder.itemView.tvToAddress.setText(items[position].address)
            holder.itemView.tvOrderPrice.setText(items[position].deliveryPrice.toString() + " ₸")
            holder.itemView.shop_image.loadImageDelivery(this.deliveryShop.icon, progressDrawable)
            holder.itemView.tvName.setText(this.deliveryShop.name)
            holder.itemView.tvOrderNumber.setText("# ${this.id}")

            if (this.ready_time != null) {
                holder.itemView.tvDeliveryTime.setText("Заказ будет готов в ${this.ready_time}")
                holder.itemView.tvDeliveryTime.visibility = View.VISIBLE
            } else {
                holder.itemView.tvDeliveryTime.visibility = View.GONE
            }

            // Characters 11–12 and 14–15 of a timestamp shaped like yyyy-MM-ddTHH:mm give "HH:mm".
            // A null createdAt makes each part render as the text "null".
            holder.itemView.tvOrderTime.setText("${items[position].createdAt?.substring(11,13)}:" +
                    "${items[position].createdAt?.substring(14,16)}")
        }

    }

    inner class DeliveryHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener{
                // adapterPosition is NO_POSITION while a row is being removed or not yet laid out,
                // so the check keeps the index inside items.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClick?.invoke(items[adapterPosition])
                }
            }
        }

    }
}
