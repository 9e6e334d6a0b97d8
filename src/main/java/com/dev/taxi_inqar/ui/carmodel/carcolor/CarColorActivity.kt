/*
 * Shows a fixed list of sixteen car colors and, when the driver taps one, saves its name and moves
 * on to the car-document step of registration. onCreate builds the list, hands it to
 * CarColorAdapter and installs a click callback, which the adapter calls with the tapped CarColor.
 * LocalData supplies a keep-screen-on setting and receives the chosen color.
 */
package com.dev.taxi_inqar.ui.carmodel.carcolor

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.carbrands.CarColor
import com.dev.taxi_inqar.ui.registration.driver.DriverAttachCarDocsActivity
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.activity_car_color.*
import org.koin.android.ext.android.inject

class CarColorActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin, so the lookup happens on first use in onCreate.
     */
    private val localData by inject<LocalData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_color)
        val mAdapter = CarColorAdapter()
        // The setting is stored as a string, so only the exact value "true" keeps the screen on;
        // any other value, including null, clears the flag.
        if (localData.activeLockState == "true")         {
            window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Each entry pairs a localized name with a "#RRGGBB" code that the adapter passes to
        // Color.parseColor, so a malformed code would throw when its row is bound.
        val myDataset = ArrayList<CarColor>()
        myDataset.add(CarColor(getString(R.string.white_color_name), "#ffffff"))
        myDataset.add(CarColor(getString(R.string.grey_color_name), "#838181"))
        myDataset.add(CarColor(getString(R.string.silver_color_name), "#AEAEAE"))
        myDataset.add(CarColor(getString(R.string.black_color_name), "#000000"))
        myDataset.add(CarColor(getString(R.string.dark_blue_color_name), "#0961FF"))
        myDataset.add(CarColor(getString(R.string.blue_color_name), "#17E4F1"))
        myDataset.add(CarColor(getString(R.string.green_color_name), "#02A538"))
        myDataset.add(CarColor(getString(R.string.red_color_name), "#FF0000"))
        myDataset.add(CarColor(getString(R.string.burgundy_color_name), "#B71B1B"))
        myDataset.add(CarColor(getString(R.string.orange_color_name), "#FF8A00"))
        myDataset.add(CarColor(getString(R.string.pink_color_name), "#FF70AC"))
        myDataset.add(CarColor(getString(R.string.yellow_color_name), "#FFEB3C"))
        myDataset.add(CarColor(getString(R.string.beige_color_name), "#E3C8A9"))
        myDataset.add(CarColor(getString(R.string.brown_color_name), "#D75A00"))
        myDataset.add(CarColor(getString(R.string.gold_color_name), "#FFC83C"))
        myDataset.add(CarColor(getString(R.string.purple_color_name), "#EB00FF"))
        mAdapter.setData(myDataset)
        rvColors.layoutManager = LinearLayoutManager(this)
        rvColors.adapter = mAdapter
        // The name goes both into the "car_color" extra and into LocalData. NEW_TASK with
        // CLEAR_TASK wipes the back stack, so Back from the document screen does not return here.
        mAdapter.onItemClick = {
            val colorName = it.name
            val intent = Intent(this, DriverAttachCarDocsActivity::class.java)
            intent.putExtra("car_color", colorName)
            localData.carColor = colorName
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }
}
