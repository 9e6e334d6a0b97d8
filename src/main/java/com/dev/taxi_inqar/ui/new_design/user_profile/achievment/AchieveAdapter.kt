/*
 * Shows achievements in a RecyclerView, one inflated achive_item row per AchiveItem. RecyclerView
 * calls onCreateViewHolder to inflate a row, then onBindViewHolder to copy the item at that
 * position into the row's image and text.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.achievment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R

import java.util.ArrayList

/**
 * listItemR holds the caller's list by reference, so items added to it later appear only after the
 * adapter is notified.
 */
class AchieveAdapter(private var listItemR: ArrayList<AchiveItem>, private val contextR : Context):
    RecyclerView.Adapter<AchieveAdapter.ViewHolder>() {
    class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        /**
         * The views are looked up once per holder, so rebinding while scrolling skips
         * findViewById.
         */
        private val achive_image = view!!.findViewById<ImageView>(R.id.iv_achive_img)
        private val achive_desc = view.findViewById<TextView>(R.id.tv_achive_desc)

        fun bind (listItem: AchiveItem,context:Context){
            achive_image.setImageResource(listItem.image_id)
            achive_desc.text = listItem.achive_desc


        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(contextR)
            .inflate(R.layout.achive_item,parent,false))
    }

    override fun getItemCount(): Int {
        return listItemR.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listItemR[position],contextR)
    }
}
