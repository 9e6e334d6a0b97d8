/*
 * Shows the user's referral link and number of invited users, and lets them copy or share the link
 * or open the rules. On view creation it asks the view model to load both values, then observes
 * its two LiveData fields and writes every non-null value into tvLink and tvCount. The copy and
 * share actions read the link back from tvLink, not from the model. They therefore use whatever
 * text is on screen, which is the layout's initial text until the load delivers. Tapping the rules
 * text opens ReferralActivity.
 */
package com.dev.taxi_inqar.ui.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R

import org.koin.androidx.viewmodel.ext.android.viewModel

class ReferralFragment : Fragment() {

    /**
     * The view model is supplied through Koin's viewModel delegate.
     */
    private val model: RefferalViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_referral, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loads are started before the observers attach. LiveData still hands its latest value
        // to an observer when it becomes active, so an early result is not lost.
        model.getRefferalLink()
        model.getCountOfInvited()
        // Observers are bound to this fragment's view lifecycle, so they are removed when the
        // view is destroyed.
        model.referralLinkValue.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // A null value is skipped, so the text view keeps its previous content.
                if(s!=null){
                    val tvLink = requireView().findViewById<TextView>(R.id.tvLink)
                    tvLink.text = s
                }
            }
        })
        model.countOfInvitedValue.observe(viewLifecycleOwner, object : Observer<Int?>{
            override fun onChanged(integer: Int?) {
                if(integer!=null){
                    val tvCount = requireView().findViewById<TextView>(R.id.tvCount)
                    tvCount.text = integer.toString()
                }
            }
        })
        val ivCopy = requireView().findViewById<ImageView>(R.id.ivCopy)
        ivCopy.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val activity = requireActivity()
                // A null clipboard service skips the copy, but the toast below is still shown.
                val clipboard: ClipboardManager? =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val tvLink = requireView().findViewById<TextView>(R.id.tvLink)
                val link: String = tvLink.text.toString()
                // The link is copied as plain text under the label "text".
                val refLink: ClipData = ClipData.newPlainText("text", link)
                clipboard?.setPrimaryClip(refLink)
                Toast.makeText(activity, "Ссылка скопирована", Toast.LENGTH_SHORT).show()
            }
        })

        val tvRules = requireView().findViewById<TextView>(R.id.tvRules)
        tvRules.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent(requireActivity(),ReferralActivity::class.java)
                startActivity(intent)
            }
        })
        val btnShare = requireView().findViewById<Button>(R.id.btnShare)
        btnShare.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Plain-text ACTION_SEND lets any messaging or mail app receive the link as
                // EXTRA_TEXT.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val tvLink = requireView().findViewById<TextView>(R.id.tvLink)
                val link = tvLink.text.toString()
                intent.putExtra(Intent.EXTRA_SUBJECT, "Inqar реферальная ссылка")
                intent.putExtra(Intent.EXTRA_TEXT, link)
                // createChooser makes the system show the app picker on every share instead of
                // using a remembered default.
                startActivity(Intent.createChooser(intent, "Поделиться реферальной ссылкой"))
            }
        })
    }

    companion object {
        /**
         * Creates the fragment with no arguments, since all of its data comes from the view model.
         */
        fun newInstance() = ReferralFragment()
    }
}
