/*
 * Hosts the map order flow in wrapFrame. It starts with SetInfoOfOrderTaxiFragment and swaps in
 * FragmentTaxiDriverSearching when the activity-scoped MapViewModel's whichFragmnent is set to
 * that name. Fragments reach the same model through sharedViewModel.
 */
package com.dev.taxi_inqar.ui.to_gis

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class MapGisActivity : AppCompatActivity() {

    /**
     * Scoped to this activity, so it survives configuration changes and is the instance its
     * fragments share.
     */
    private val model: MapViewModel by viewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map2_gis)



        val firstFragment = SetInfoOfOrderTaxiFragment()
        val secondFragment = FragmentTaxiDriverSearching()


        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            // Runs only on the first onCreate; on recreation the restored fragment is kept.
            transaction.replace(R.id.wrapFrame, firstFragment)
            transaction.commit()
        }





        model.whichFragmnent.observe(this, Observer { whichFragment ->

            Toast.makeText(this, "It's work", Toast.LENGTH_SHORT).show()

            // Only the exact string "FragmentTaxiDriverSearching" switches screens; any other
            // value only shows the toast.
            when (whichFragment) {

                "FragmentTaxiDriverSearching" -> {

                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.wrapFrame, secondFragment)
                    transaction.commit()
                }
            }
        })


    }


}
