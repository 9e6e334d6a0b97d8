package com.dev.taxi_inqar.ui.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The drawer's support screen, under MainActivity's toolbar: a message to support and a call-back
 * order (v1/support/create with the user id and LocalData's type), one tab each.
 */
class SupportTabs : Fragment() {
    private val localData: LocalData by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_support_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = listOf(
            getString(R.string.write_to_support) to SupportTabPage.newInstance(localData.typeSupportMessage),
            getString(R.string.support_call_back) to SupportTabPage.newInstance(localData.typeSupportCall)
        )
        val viewPager = view.findViewById<ViewPager>(R.id.viewpagerSupport)
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = tabs[position].second
            override fun getCount() = tabs.size
            override fun getPageTitle(position: Int) = tabs[position].first
        }
        view.findViewById<TabLayout>(R.id.tabsSupport).setupWithViewPager(viewPager)
    }

    companion object {
        fun newInstance() = SupportTabs()
    }
}

/**
 * One tab of [SupportTabs]: a text and a send button. Each tab has its own view model, so only the
 * events of its own request reach it: the message's outcome in responseEvent, the call-back
 * order's in successCallOrder / successCallOrderError (its loading still comes in responseEvent).
 */
class SupportTabPage : Fragment() {
    private val model: SupportViewModel by viewModel()
    private val localData: LocalData by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_support_tabs_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type = requireArguments().getInt("type")
        val call = type == localData.typeSupportCall
        val text = view.findViewById<EditText>(R.id.etSupportText)
        val send = view.findViewById<Button>(R.id.btnSupportSend)
        val progress = view.findViewById<ProgressBar>(R.id.progressBarSupportTab)
        val result = view.findViewById<TextView>(R.id.tvSupportResult)
        text.setHint(if (call) R.string.support_call_hint else R.string.support_message_hint)
        send.setText(if (call) R.string.support_call_order else R.string.send)

        send.setOnClickListener {
            result.text = ""
            if (call) model.sendCallOrder(localData.userId, text.text.toString(), type)
            else model.sendSupportMessage(localData.userId, text.text.toString(), type)
        }

        // The outcome: the text sent is cleared; a failure without a message reads as no connection.
        fun shown(sent: Boolean, message: String?) {
            Utils.hideProgress(progress)
            result.text = message ?: getString(R.string.no_connection_available)
            if (sent) text.setText("")
        }
        model.responseEvent.observe(viewLifecycleOwner, Observer { event ->
            if (event.isLoading) Utils.showProgress(progress)
            else shown(event.isSuccess, if (event.isSuccess) getString(R.string.successful_send) else event.error)
        })
        model.successCallOrder.observe(viewLifecycleOwner, Observer {
            shown(true, getString(R.string.support_call_ordered))
        })
        model.successCallOrderError.observe(viewLifecycleOwner, Observer {
            shown(false, (it as SupportViewModel.ResponseEvent).error)
        })
    }

    companion object {
        fun newInstance(type: Int) = SupportTabPage().apply { arguments = Bundle().apply { putInt("type", type) } }
    }
}
