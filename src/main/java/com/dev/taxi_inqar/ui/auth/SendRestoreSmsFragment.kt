/*
 * Reads a masked phone number, removes its formatting and asks AuthViewModel to send a restore SMS
 * code, then stores the number in LocalData. Three view-model observers drive the screen. A
 * sent-code value replaces the container with NewPassAuthFragment. A send error re-enables the
 * button. Load states toggle the progress bar and button. The mask must be installed on edPhone
 * before the button reads its text.
 */
package com.dev.taxi_inqar.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendRestoreSmsFragment : Fragment() {

    /**
     * viewModel() with no explicit owner ties the instance to this fragment, not to the host
     * activity.
     */
    private val model: AuthViewModel by viewModel()
    private val localData: LocalData by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_send_restore_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPrefixSample()

        requireView().findViewById<Button>(R.id.btnConfirmSms).setOnClickListener {
            // strip the mask formatting, keeping digits and dots
            val phone = requireView().findViewById<EditText>(R.id.edPhone).text.toString()
                .replace("[^\\d.]".toRegex(), "")
            // A fully filled mask gives exactly 11 characters: "8 (912) 345-67-89" becomes
            // "89123456789", keeping the literal leading 8. Any shorter input is rejected.
            if (phone.length >= 11) {
                model.sendRestoreSmsCode(phone)
                // The number is stored as soon as the request is made, before the view model
                // reports success or failure.
                localData.phone = phone
            } else {
                Toast.makeText(activity, R.string.not_valid_phone, Toast.LENGTH_SHORT).show()
                // The error is shown twice, as a toast and as an inline message under the field.
                showSimpleError(
                    requireView().findViewById(R.id.edPhone),
                    requireView().findViewById(R.id.tvPhoneError), getString(R.string.not_valid_phone)
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            val intent = Intent(activity, AuthActivity::class.java)
            startActivity(intent)
        }
        // Gaining or losing focus always clears the red outline and hides the inline message.
        requireView().findViewById<EditText>(R.id.edPhone).setOnFocusChangeListener { v, hasFocus ->
            hideSimpleError(
                requireView().findViewById<EditText>(R.id.edPhone),
                requireView().findViewById(R.id.tvPhoneError)
            )
        }

        // The value is shown as a toast and the next step replaces this fragment. The transaction
        // is not added to the back stack, so Back will not return here.
        model.regSendCodeValue.observe(this, Observer {
            Toast.makeText(activity, it.toString(), Toast.LENGTH_LONG).show()
            activity!!.supportFragmentManager.beginTransaction().replace(
                R.id.restoreContainer,
                NewPassAuthFragment.newInstance()
            ).commit()
        })

        // The same button reset as hideProgress is done by hand after it, so the button is enabled
        // even if the load state stays loading.
        model.regSendCodeError.observe(this, Observer {
            hideProgress()
            Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
            requireView().findViewById<Button>(R.id.btnConfirmSms).setBackgroundResource(R.drawable.rounded_btn)
            requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
        })

        // A state that is neither loading nor successful and has an error shows a generic network
        // toast. The error's own content is ignored.
        model.responseEvent.observe(this, Observer {
            it?.let { loadState ->
                if (loadState.isLoading)
                    showProgress()
                else hideProgress()

                if (loadState.isSuccess)
                    hideProgress()
                else {
                    loadState.error?.let { err ->
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * The button is disabled while a request runs, so repeated taps cannot send more codes.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarRestoreSms).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnConfirmSms).setBackgroundResource(R.drawable.rounded_pressed)
        requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = false
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarRestoreSms).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnConfirmSms).setBackgroundResource(R.drawable.rounded_btn)
        requireView().findViewById<Button>(R.id.btnConfirmSms).isEnabled = true
    }

    /**
     * Undoes showSimpleError by restoring the normal field background and hiding the message view.
     */
    fun hideSimpleError(editText: EditText, textView: TextView) {
        editText.setBackgroundResource(R.drawable.rounded_edit)
        textView.visibility = View.GONE
    }

    fun showSimpleError(editText: EditText, textView: TextView, text: String) {
        editText.setBackgroundResource(R.drawable.rounded_edit_error)
        textView.visibility = View.VISIBLE
        textView.text = text
    }

    private fun setupPrefixSample() {
        // The bracketed 0 slots accept digits. "8 (" and the other separators are fixed literals
        // that stay in the text.
        val PHONE_PREFIX_SAMPLE = "8 ([000]) [000]-[00]-[00]"
        val affineFormats: MutableList<String> = ArrayList()
        affineFormats.add(PHONE_PREFIX_SAMPLE)

        // There is only one format, so PREFIX affinity always picks it. The change callback is
        // empty because the click handler reads the field's text directly.
        val listener = MaskedTextChangedListener.installOn(
            requireView().findViewById<EditText>(R.id.edPhone),
            PHONE_PREFIX_SAMPLE,
            affineFormats,
            AffinityCalculationStrategy.PREFIX, object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(
                    maskFilled: Boolean,
                    extractedValue: String,
                    formattedText: String
                ) {
                }
            })
        // The mask's placeholder becomes the hint, so the expected shape shows while the field is
        // empty.
        requireView().findViewById<EditText>(R.id.edPhone).hint = listener.placeholder()
    }

    companion object {
        fun newInstance(): SendRestoreSmsFragment {
            return SendRestoreSmsFragment()
        }
    }
}
