/*
 * Hosts a two-tab pager inside the drawer-based main activity, with current orders first and
 * history second, and each tab's title comes from a string resource. onViewCreated builds the
 * pager's adapter, links the tab strip to it so the tab names come from getPageTitle, then hides
 * the host's main toolbar and makes the local menu image open the drawer. The nested Adapter keeps
 * fragments and titles in two parallel lists, so both must grow together for positions to line up.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.userhistory.current_orders.CurrentOrdersFragment
import com.dev.taxi_inqar.ui.new_design.userhistory.history_orders.HistoryFragment
import com.google.android.material.tabs.TabLayout

class OrdersTabsHistoryFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps this fragment object across configuration changes, but its view is
        // still destroyed and recreated, so onViewCreated builds a new adapter each time.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_orders_tabs_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val histtoryViewpager = view.findViewById<ViewPager>(R.id.viewpagerHistory)
        // The adapter must be set before setupWithViewPager, because the tabs are built from the
        // adapter's count and titles at that call.
        setupViewPager(histtoryViewpager)

        // Find the tab layout that shows the tabs
        val histtoryTabs = view.findViewById<TabLayout>(R.id.historyTabs)
        // Connect the tab layout with the view pager. This will
        //   1. Update the tab layout when the view pager is swiped
        //   2. Update the view pager when a tab is selected
        //   3. Set the tab layout's tab names with the view pager's adapter's titles
        //      by calling getPageTitle()
        histtoryTabs.setupWithViewPager(histtoryViewpager)

        val mainToolbar = (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain)
        val drawer = (activity as AppCompatActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
        mainToolbar.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.iv_btn_menu).setOnClickListener {
            drawer.openDrawer(Gravity.LEFT)
        }

    }

    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager ties the tab fragments to this fragment instead of the activity.
        val adapter = Adapter(childFragmentManager)
        adapter.addFragment(CurrentOrdersFragment(), getString(R.string.delivery_current_orders))
        adapter.addFragment(HistoryFragment(), getString(R.string.history))
        viewPager.adapter = adapter
    }

    companion object {
        fun newInstance() = OrdersTabsHistoryFragment()
    }

    /**
     * Index i in both lists refers to the same page. getItem and getPageTitle throw
     * IndexOutOfBoundsException for any position that addFragment has not filled.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Appending to both lists in one call keeps them the same length.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

}
