/*
 * Screen listing the user's achievements. onCreate fills the list with fixed entries, then hands
 * that same list to AchieveAdapter with a vertical LinearLayoutManager. The back icon finishes the
 * activity.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.achievment

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R

import java.util.ArrayList

class UserAchievementsActivity : AppCompatActivity() {
    /**
     * The adapter shares this list by reference, so items added after the adapter is set would
     * need a notify call to appear.
     */
    var list = ArrayList<AchiveItem>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_achievments)
        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener{
            back()

        }
        // This runs before the adapter is attached, so the first layout already sees all six
        // items.
        addItemList()
        findViewById<RecyclerView>(R.id.rcView_achivments).adapter = AchieveAdapter(list,this)
        findViewById<RecyclerView>(R.id.rcView_achivments).hasFixedSize()
        findViewById<RecyclerView>(R.id.rcView_achivments).layoutManager = LinearLayoutManager(this)
    }
    fun back(){
        finish()
    }
    /**
     * Adds six entries by cycling three drawables twice, all with the same description text. Each
     * call appends another six.
     */
    fun addItemList(){
        list.add(AchiveItem(R.drawable.ic_trueth,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
        list.add(AchiveItem(R.drawable.ic_achive_car_star,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
        list.add(AchiveItem(R.drawable.ic_achive_car_road,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
        list.add(AchiveItem(R.drawable.ic_trueth,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
        list.add(AchiveItem(R.drawable.ic_achive_car_star,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
        list.add(AchiveItem(R.drawable.ic_achive_car_road,
            "Органический трафик стал нашим флагом в борьбе с ложью!"))
    }
}
