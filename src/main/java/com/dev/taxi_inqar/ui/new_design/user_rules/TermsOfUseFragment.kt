/*
 * Serves as a menu page inside a drawer-based host activity. It hides the host's main toolbar,
 * lets its own menu image open the navigation drawer, and starts a separate passenger or driver
 * rules activity when that row is tapped. The host must be an AppCompatActivity whose layout
 * contains toolbarMain and drawer_layout, or the casts and lookups in onViewCreated fail.
 */
package com.dev.taxi_inqar.ui.new_design.user_rules

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.support.SupportFragmentNew

class TermsOfUseFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms_of_use, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lookups go through the activity rather than this fragment's view because the
        // toolbar and the drawer belong to the host's layout.
        val mainToolbar = (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain)
        val drawer = (activity as AppCompatActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
        mainToolbar.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.iv_btn_menu_tou).setOnClickListener {
            // Gravity.LEFT opens the drawer that is docked on the left edge.
            drawer.openDrawer(Gravity.LEFT)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clPassengerRules).setOnClickListener {
            val intent = Intent(activity, PassengerRulesAcitivty::class.java)
            startActivity(intent)
        }

        requireView().findViewById<ConstraintLayout>(R.id.clDriverRules).setOnClickListener {
            val intent = Intent(activity, DriverRulesActivity::class.java)
            startActivity(intent)
        }

    }


    companion object {
        fun newInstance() = TermsOfUseFragment()
    }
}
