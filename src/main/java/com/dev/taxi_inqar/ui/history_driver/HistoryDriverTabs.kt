/*
 * Sets up a two-page pager with ride history and delivery history, and binds a TabLayout to it so
 * the tab titles come from the adapter. Each tab is identified by a fixed string key, not by its
 * position. On each view creation the saved key is looked up among the tabs, and each page change
 * writes the new key back.
 */
package com.dev.taxi_inqar.ui.history_driver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.delivery.HistoryDeliveryGroupedFragment
import com.dev.taxi_inqar.ui.historyrides.HistoryRidesFragmentDriver
import com.dev.taxi_inqar.util.LocalData
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject

/**
 * The driver's history: city rides and deliveries, one tab each. The last selected tab is kept in
 * LocalData.selectedDriverHistoryTab and selected again next time.
 */
class HistoryDriverTabs : Fragment() {
    private val localData: LocalData by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.history_driver_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each entry is (stored key, title, page fragment). Only the key is saved, so reordering
        // this list still restores the same tab.
        val tabs = listOf(
            Triple("HistoryRidesDriver", getString(R.string.history_taxi), HistoryRidesFragmentDriver.newInstance()),
            Triple("HistoryDelivery", getString(R.string.history_delivery), HistoryDeliveryGroupedFragment.newInstance())
        )
        val viewPager = view.findViewById<ViewPager>(R.id.viewpagerHistory)
        // The pages are children of this fragment's childFragmentManager. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = tabs[position].third
            override fun getCount() = tabs.size
            override fun getPageTitle(position: Int) = tabs[position].second
        }
        // A saved key that matches no tab, such as when nothing has been saved yet, gives -1,
        // which becomes 0, the rides tab. This runs before the listener is added, so restoring the
        // tab does not save it again.
        viewPager.currentItem = tabs.indexOfFirst { it.first == localData.getSelectedDriverHistoryTab() }.coerceAtLeast(0)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                localData.setSelectedDriverHistoryTab(tabs[position].first)
            }
        })
        // setupWithViewPager creates one tab per page, titled by getPageTitle.
        view.findViewById<TabLayout>(R.id.tabsHistory).setupWithViewPager(viewPager)
    }
}
