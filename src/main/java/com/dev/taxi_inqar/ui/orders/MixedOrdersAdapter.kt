/*
 * Shows a list of MixedResponseItem orders in a RecyclerView, all drawn with the single item_order
 * layout whose views are shown, hidden and filled according to each item's orderType of "in_city",
 * "courier" or "delivery". The caller hands in the list through setDataOrder, which the adapter
 * keeps by reference, and empties it with clear. Row taps and complaint-icon taps go out through
 * two nullable callbacks, which receive the item at the tapped position at the moment of the tap.
 * Binding also derives the shown clock time from created_at, shifting its hour by an offset picked
 * from the device's time zone name.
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
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponseItem
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale
import java.util.TimeZone

class MixedOrdersAdapter : RecyclerView.Adapter<MixedOrdersAdapter.OrdersHolder>() {
    /**
     * Called with the tapped row's item; while it is null, taps do nothing.
     */
    var onItemClick: ((MixedResponseItem) -> Unit)? = null
    /**
     * Called when a row's complaint icon is tapped; delivery rows hide that icon, so only rows of
     * the other types can trigger it.
     */
    var onItemClickComplaint: ((MixedResponseItem) -> Unit)? = null
    /**
     * Backing list read by getItemCount, onBindViewHolder and both click listeners; replacing it
     * without a notify call leaves the shown rows out of step with it.
     */
    var items: MutableList<MixedResponseItem> = ArrayList()

    /**
     * Inner so its listeners can reach the adapter's callbacks and items.
     */
    inner class OrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Listeners are attached once per holder, not per bind, so they look the item up by
            // adapterPosition when clicked rather than capturing it; NO_POSITION, as during a
            // pending removal, skips the call.
            itemView.setOnClickListener {
                adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { onItemClick?.invoke(items[it]) }
            }
            itemView.findViewById<ImageView>(R.id.ivComplaint)
                .setOnClickListener {
                    adapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                        ?.let { onItemClickComplaint?.invoke(items[it]) }
                }
        }
    }

    /**
     * Every viewType gets the same layout; the differences between order types are handled in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_order, parent, false
        )
        return OrdersHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setDataOrder(list: ArrayList<MixedResponseItem>) {
        // The given list is stored, not copied, so later edits the caller makes to it, and clear
        // below, act on that same list.
        this.items = list
        // notifyDataSetChanged rebinds every row, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun clear() {
        // Size is read before clearing because notifyItemRangeRemoved needs the old count; with 3
        // items it reports positions 0 to 2 as removed, whereas reading it afterwards would report
        // 0.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onBindViewHolder(holder: OrdersHolder, position: Int) {
        holder.apply {

            val item = items[position]
            // The long, non-daylight Russian display name of the device's default zone is what the
            // time block below matches against; it is logged on every bind.
            val tz = TimeZone.getDefault()
            val timezone = tz.getDisplayName(false, TimeZone.LONG, Locale("ru"))
            Log.d("timezone", timezone)
            // A new progress drawable is made on each bind and passed to loadImage as the
            // placeholder while the avatar or shop icon loads.
            val circularProgressDrawable: CircularProgressDrawable =
                getProgressDrawable(itemView.context)
            // A recycled row may come from a delivery row, which hides these.
            itemView.findViewById<ImageView>(R.id.ivComplaint).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvDeliveryTime).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvRatingNewbie).visibility = View.GONE

            // For an orderType other than these three no branch runs, so only the resets above and
            // the time below touch the row.
            when (item.orderType) {
                "in_city" -> {
                    itemView.findViewById<TextView>(R.id.tvDelivery).visibility = View.GONE

                    // The rating is judged by its string form, not as a number.
                    val ratingInt = item.passengerEntity.userRating

                    // Hidden first so a recycled row does not keep an old rating; if userRating is
                    // null, neither the rating nor the newbie label is shown.
                    itemView.findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
                    ratingInt?.let {
                        // A rating whose string is "null" or "Новичок" shows the tvRatingNewbie
                        // label instead; any other value is shown as given.
                        if (it.toString() != "null" && it.toString() != "Новичок") {

                            itemView.findViewById<LinearLayout>(R.id.llRating).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvRaitingCount)?.text =
                                it.toString()
                        } else {
                            itemView.findViewById<LinearLayout>(R.id.llRating).visibility =
                                View.GONE
                            itemView.findViewById<TextView>(R.id.tvRatingNewbie).visibility =
                                View.VISIBLE

                        }
                    }

                    // The price is shown followed by the tenge sign.
                    itemView.findViewById<TextView>(R.id.tvOrderPrice).text =
                        "${item.price} ₸"
                    itemView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
                        item.passengerEntity.avatar,
                        circularProgressDrawable
                    )

                    itemView.findViewById<TextView>(R.id.tvName).text = item.passengerExtraName
                    itemView.findViewById<TextView>(R.id.tvFromAddress).text = item.location_from
                    itemView.findViewById<TextView>(R.id.tvToAddress).text = item.location_to

                    // Empty and null comments both hide the comment view, so a recycled row does
                    // not keep a previous comment.
                    if (!item.comment.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvNewComment).text = item.comment
                    } else {
                        itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.GONE
                    }
                }

                "courier" -> {
                    itemView.findViewById<TextView>(R.id.tvDelivery).visibility = View.VISIBLE
                    // Courier rows reuse the tvDelivery badge with a courier string and
                    // background.
                    itemView.findViewById<TextView>(R.id.tvDelivery).text =
                        itemView.context.getString(R.string.courier)
                    itemView.findViewById<TextView>(R.id.tvDelivery)
                        .setBackgroundResource(R.drawable.tv_courier_bg)
                    val ratingInt = item.passengerEntity?.userRating
                    // Unlike in_city, "0.0" also counts as no rating here; other values go through
                    // toFloat, so "4" shows as "4.0", and the value must parse as a number.
                    if (ratingInt != "0.0" && ratingInt != null && ratingInt != "Новичок") {
                        itemView.findViewById<LinearLayout>(R.id.llRating).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvRaitingCount)?.text =
                            ratingInt.toString().toFloat().toString()
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.llRating).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tvRatingNewbie).visibility =
                            View.VISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.tvOrderPrice).text =
                        "${item.price} ₸"
                    itemView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
                        item.passengerEntity?.avatar,
                        circularProgressDrawable
                    )

                    itemView.findViewById<TextView>(R.id.tvName).text = item.passengerExtraName
                    itemView.findViewById<TextView>(R.id.tvFromAddress).text = item.location_from
                    itemView.findViewById<TextView>(R.id.tvToAddress).text = item.location_to

                    if (!item.comment.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvNewComment).text = item.comment
                    } else {
                        itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.GONE
                    }
                }

                "delivery" -> {
                    itemView.findViewById<TextView>(R.id.tvDelivery).visibility =
                        View.VISIBLE

                    // Delivery rows show the shop rather than a passenger: its name, address and
                    // icon, with the item's own address as the destination.
                    itemView.findViewById<TextView>(R.id.tvDelivery).text = "Доставка"
                    itemView.findViewById<TextView>(R.id.tvNewComment).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvDelivery)
                        .setBackgroundResource(R.drawable.tv_delivery_bg)

                    // delivery_price is shown here, not price.
                    itemView.findViewById<TextView>(R.id.tvOrderPrice).text =
                        "${item.delivery_price} ₸"

                    itemView.findViewById<TextView>(R.id.tvName).text = item.shopInfo.name
                    itemView.findViewById<TextView>(R.id.tvFromAddress).text = item.shopInfo.address
                    itemView.findViewById<TextView>(R.id.tvToAddress).text =
                        item.address

                    itemView.findViewById<CircleImageView>(R.id.profile_image).loadImage(
                        item.shopInfo?.icon,
                        circularProgressDrawable
                    )

                    // Rating and complaint icon are hidden for deliveries; the reset at the top of
                    // the bind shows the icon again when the row is reused for another type.
                    itemView.findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivComplaint).visibility = View.GONE
                    // ready_time is appended to the fixed prefix as given, without formatting.
                    if (item.ready_time != null) {
                        itemView.findViewById<TextView>(R.id.tvDeliveryTime).text =
                            "Заказ будет готов в " + item.ready_time
                        itemView.findViewById<TextView>(R.id.tvDeliveryTime).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvDeliveryTime).visibility =
                            View.GONE
                    }
                }
            }

            // Characters 11–12 of created_at are read as the hour and 14–15 as the minutes, so
            // created_at must be at least 16 characters long in that layout.
            val tvOrderTime = itemView.findViewById<TextView>(R.id.tvOrderTime)

            // The hour in created_at is shifted by the zone offset before display
            if (item.orderType != "delivery") {
                // The offset is chosen by the literal zone display name: 5 hours for "Западный
                // Казахстан", 6 for "Восточный Казахстан" and 6 for any other name.
                when (timezone) {
                    "Западный Казахстан" -> {
                        // The hour wraps past midnight: "21" plus 5 gives 26, reduced to 2 and
                        // shown as "02:" followed by the minutes. A null created_at throws here
                        // because of !!.
                        var time: Int = item.created_at?.substring(11, 13)!!.toInt() + 5
                        if (time > 23) {
                            time -= 24
                        }
                        // Hours 0 to 9 get a leading zero so the hour always has two digits.
                        if (time <= 9) {
                            tvOrderTime.text = "0${time}:${
                                item.created_at?.substring(
                                    14,
                                    16
                                )
                            }"
                        } else {
                            tvOrderTime.text = "${time}:${item.created_at?.substring(14, 16)}"

                        }
                    }
                    "Восточный Казахстан" -> {
                        var time: Int = item.created_at?.substring(11, 13)!!.toInt() + 6
                        if (time > 23) {
                            time -= 24
                        }
                        if (time <= 9) {
                            tvOrderTime.text = "0${time}:${
                                item.created_at?.substring(
                                    14,
                                    16
                                )
                            }"
                        } else {
                            tvOrderTime.text = "${time}:${item.created_at?.substring(14, 16)}"
                        }
                    }

                    else -> {
                        // The safe-call chain keeps a null created_at from throwing; tvOrderTime
                        // then keeps its previous text. For example "20" plus 6 gives 26, shown as
                        // "02".
                        var time: Int? = item.created_at?.substring(11, 13)?.toInt()?.plus(6)
                        time?.let {
                            if (it > 23) {
                                time = it - 24
                            }
                        }
                        time?.let {
                            if (it <= 9) {
                                tvOrderTime.text = "0${time}:${
                                    item.created_at?.substring(
                                        14,
                                        16
                                    )
                                }"
                            } else {
                                tvOrderTime.text =
                                    "${time}:${item.created_at?.substring(14, 16)}"
                            }
                        }

                    }
                }

            } else {
                // Delivery times are shown as stored, with no zone shift.
                tvOrderTime.text =
                    "${item.created_at?.substring(11, 13)}:${item.created_at?.substring(14, 16)}"
            }

        }
    }
}
