/*
 * Lists drivers' price offers. Each row shows the driver's avatar, name, car, rating and price,
 * with accept and decline buttons that pass the row's offer to the matching callback.
 * setDataOptions replaces the list and redraws every row, while assigning items directly skips
 * that redraw. Binding chooses between a plain and a discounted price layout, and between a
 * newcomer label and a numeric rating. The rating views are reset on each bind because holders are
 * reused across offers.
 */
package com.dev.taxi_inqar.ui.home.offer_price

import android.graphics.Paint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import de.hdodenhof.circleimageview.CircleImageView

class DriversOfferAdapter :
    RecyclerView.Adapter<DriversOfferAdapter.OptionsViewHolder>() {
    var onItemClickAccept: ((DriversNewOffersPriceItem) -> Unit)? = null
    var onItemClickDecline: ((DriversNewOffersPriceItem) -> Unit)? = null
    var items: List<DriversNewOffersPriceItem> = emptyList()

    inner class OptionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDriverName: TextView = itemView.findViewById(R.id.tvDriverName) as TextView
        var tvPrice 	= itemView.findViewById(R.id.tvPrice)						as TextView
        var tvRaitingCount = itemView.findViewById(R.id.tvRaitingCount) as TextView
        var ratingIcon = itemView.findViewById(R.id.ratingIcon) as ImageView
        // Captured once from the layout when the holder is built. A recycled row that was tinted
        // green for a newcomer can then get its original text colors back on its next numeric
        // bind.
        val defaultRatingColors = tvRaitingCount.textColors
        init {
            itemView.findViewById<Button>(R.id.btnAcceptPrice).setOnClickListener {
                // Both buttons read items when tapped and skip NO_POSITION, so a tap on a row that
                // is being removed invokes neither callback.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickAccept?.invoke(items[adapterPosition])
            }
            itemView.findViewById<Button>(R.id.btnDeclinePrice).setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickDecline?.invoke(items[adapterPosition])
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : OptionsViewHolder =
        OptionsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_price_offer, parent, false))

    fun setDataOptions(list: List<DriversNewOffersPriceItem>){
        items = list
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
        val progressDrawable = getProgressDrawable(holder.itemView.context)
        val cvDriverImage = holder.itemView.findViewById<CircleImageView>(R.id.cvDriverImage)
        cvDriverImage.loadImage(items[position].driverInfo.avatar,progressDrawable)
        holder.itemView.findViewById<TextView>(R.id.tvDriverName).text = items[position].driverInfo.fio
        // A discount_price of 0 means there is no discount. For example, price 1200 shows as
        // "1200₸" and the discount field is emptied.
        if (items[position].discount_price == 0){
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${items[position].price}₸"
            holder.itemView.findViewById<TextView>(R.id.tvDiscount).text = ""
        }else{
            // Обнаружение скидки
            holder.itemView.findViewById<TextView>(R.id.tvDiscount)
                .setPaintFlags(holder.itemView.findViewById<TextView>(R.id.tvDiscount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            // With a discount, such as price 1000 and discount_price 800, tvPrice shows "800₸" and
            // the struck-through tvDiscount shows the old "1000₸".
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${items[position].discount_price }₸"
            holder.itemView.findViewById<TextView>(R.id.tvDiscount).text = "${items[position].price }₸"
        }
        holder.itemView.findViewById<TextView>(R.id.tvCarNumber).text = "${items[position].driverInfo.car.model} ${items[position].driverInfo.car.color}"

        // A rating of "0.0", a null rating, or the label "Новичок" itself are all displayed as the
        // "Новичок" label in green, with the rating icon hidden.
        if (items[position].driverInfo?.rating == "0.0" || items[position].driverInfo?.rating == null || items[position].driverInfo?.rating  == "Новичок"){
            holder.itemView.findViewById<TextView>(R.id.tvRaitingCount).text = "Новичок"
            // Context.getColor needs API 23 (M), so older devices use Resources.getColor instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.findViewById<TextView>(R.id.tvRaitingCount).setTextColor(
                    holder.itemView.context.getColor(R.color.textColorGreen))
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvRaitingCount).setTextColor(
                    holder.itemView.resources.getColor(R.color.textColorGreen))
            }
            holder.itemView.findViewById<ImageView>(R.id.ratingIcon).visibility = View.GONE
        }else{
            // Undoes any newcomer styling a reused holder may carry by showing the icon again and
            // restoring the default text colors before the rating string is set.
            holder.ratingIcon.visibility = View.VISIBLE
            holder.tvRaitingCount.setTextColor(holder.defaultRatingColors)
            holder.itemView.findViewById<TextView>(R.id.tvRaitingCount).text =  "${items[position].driverInfo.rating}"
        }

    }
    override fun getItemCount() = items.size
}
