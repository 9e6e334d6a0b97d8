/*
 * Shows a list of order summaries in a RecyclerView, one item_order row per entry. The caller
 * fills the list through setDataOrder or empties it with clear, and sets the two click callbacks.
 * Each holder wires its listeners once, and onBindViewHolder fills a row from the entry at its
 * position. A row shows the passenger, route, comment, price and creation time, and the time is
 * shifted by an hour offset chosen from the device's zone name.
 */
package com.dev.taxi_inqar.ui.orders

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale
import java.util.TimeZone

class OrdersAdapter : RecyclerView.Adapter<OrdersAdapter.OrdersHolder>() {

    /**
     * setDataOrder replaces this list as a whole, and holders look up entries here by adapter
     * position when a click happens.
     */
    var items: List<OrdersResponse> = ArrayList()
    /**
     * Called with the tapped row's entry; while it is null, taps on a row do nothing.
     */
    var onItemClick: ((OrdersResponse) -> Unit)? = null
    /**
     * Works like onItemClick but fires from the complaint icon inside the row rather than the
     * whole row.
     */
    var onItemClickComplaint: ((OrdersResponse) -> Unit)? = null

    inner class OrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // NO_POSITION means the row has no current entry, for example during a removal, so
                // indexing items at that moment would not match a real entry.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick?.invoke(items[adapterPosition])
            }
            itemView.findViewById<ImageView>(R.id.ivComplaint).setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClickComplaint?.invoke(items[adapterPosition])
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersHolder {
       // The parent supplies layout params, but attachToRoot is false because RecyclerView
       // attaches the view itself.
       val  view = LayoutInflater.from(parent.context).inflate(R.layout.item_order,parent,false)
        return OrdersHolder(view)
    }

    override fun getItemCount(): Int  = items.size

    /**
     * Swaps the list reference and redraws every row, since no per-item difference is computed.
     */
    fun setDataOrder(list: List<OrdersResponse>){
        items = list
        notifyDataSetChanged()
    }
    fun clear(){
        // The size is captured before clearing because afterwards it reads 0 and the removed range
        // would be empty.
        val size = items.size
        (items as MutableList).clear()
        notifyItemRangeRemoved(0,size)
    }

    override fun onBindViewHolder(holder: OrdersHolder, position: Int) {
        val item = items[position]
        val tim = TimeZone.getDefault()
        // The display name is matched against literal zone names below, so the chosen offset
        // depends on the device's zone; the name is always taken in Russian.
        val timzone = tim.getDisplayName(false, TimeZone.LONG, Locale("ru"))
        Log.d("timezone",timzone)
        // Passed to loadImage together with the avatar URL below.
        val prog = getProgressDrawable(holder.itemView.context)
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.passengerEntity!!.extraName
       holder.itemView.findViewById<TextView>(R.id.tvFromAddress).text = item.location_from
        holder.itemView.findViewById<TextView>(R.id.tvToAddress).text = item.location_to
        // Only "courier" orders show the tag; other types hide it, so a recycled row does not keep
        // a tag from an earlier order.
        if (item.orderType == "courier"){
            holder.itemView.findViewById<TextView>(R.id.tvDelivery).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvDelivery).text =
                holder.itemView.context.getString(R.string.courier)
            holder.itemView.findViewById<TextView>(R.id.tvDelivery).setBackgroundResource(R.drawable.tv_courier_bg)
        } else holder.itemView.findViewById<TextView>(R.id.tvDelivery).visibility = View.GONE
        if (item.comment.isNullOrEmpty()){
            holder.itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.GONE

        }else {
            holder.itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvNewComment).text = item.comment
        }
        // The hour of created_at is shifted by the zone offset: +5 for West Kazakhstan, +6 otherwise
        when (timzone) {
            "Западный Казахстан" -> {
                // Characters 11–12 of created_at are read as the hour and 14–15 as the minutes.
                // Example: hour 20 plus 5 is 25, which wraps to 1 and shows as "01:" followed by
                // the minutes.
                var hour = item.created_at!!.substring(11, 13).toInt() + 5
                if (hour > 23) {
                    hour -= 24
                }
                // Hours up to 9 get a leading zero so the hour always has two digits.
                if (hour <= 9) {
                    holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                        "0${hour}:" + item.created_at!!.substring(14, 16)
                } else holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                    "${hour}:" + item.created_at!!.substring(14, 16)

            }
            "Восточный Казахстан" -> {
                // Example: hour 4 plus 6 gives 10, which needs no wrap or padding and shows as
                // "10:" with the minutes.
                var hour = item.created_at!!.substring(11, 13).toInt() + 6
                if (hour > 23) {
                    hour -= 24
                }
                if (hour <= 9) {
                    holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                        "0${hour}:" + item.created_at!!.substring(14, 16)
                } else holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                    "${hour}:" + item.created_at!!.substring(14, 16)

            }
            else ->  {
                var hour = item.created_at!!.substring(11, 13).toInt() + 6
                if (hour > 23) {
                    hour -= 24
                }
                if (hour <= 9) {
                    holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                        "0${hour}:" + item.created_at!!.substring(14, 16)
                } else holder.itemView.findViewById<TextView>(R.id.tvOrderTime).text =
                    "${hour}:" + item.created_at!!.substring(14, 16)

            }

        }
        // A rating of "0.0", a missing rating, or the literal newbie text shows the newbie label
        // instead of the rating block.
        if (item.passengerEntity?.userRating.toString() == "0.0" || item.passengerEntity?.userRating == null || item.passengerEntity?.userRating == "Новичок"){
            holder.itemView.findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvRatingNewbie).visibility = View.VISIBLE
        }
        else {
            holder.itemView.findViewById<LinearLayout>(R.id.llRating).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvRatingNewbie).visibility = View.GONE
            // The rating is parsed to Float and printed again, so "4" shows as "4.0".
            holder.itemView.findViewById<TextView>(R.id.tvRaitingCount).text =
               item.passengerEntity!!.userRating.toString().toFloat().toString()
        }
        // The price is shown with the tenge sign appended.
        holder.itemView.findViewById<TextView>(R.id.tvOrderPrice).text = "${item.price} ₸"
        holder.itemView.findViewById<CircleImageView>(R.id.profile_image).loadImage(item.passengerEntity?.avatarUrl,prog)


    }


}
