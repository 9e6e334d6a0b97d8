/*
 * Collects a city, a name and a phone number for registration, then asks AuthViewModel to send an
 * SMS code. The phone field is masked as it is typed. The city comes from CountryActivity, and the
 * name and phone are saved in LocalData before leaving so they can be filled back in when the
 * fragment is rebuilt with a city name. The send button checks the input and calls regSendCode.
 * Three LiveData observers then react: one moves to EnterSmsFragment on success, one re-enables
 * the button on error, and one toggles the progress bar.
 */
package com.dev.taxi_inqar.ui.registration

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
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import java.util.ArrayList

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterDataInputFragment : Fragment() {

    private val model: AuthViewModel by viewModel()
    private val localData: LocalData by inject()

    companion object {
        // The city name is stored under the "name" key, which onViewCreated reads back to decide
        // whether to restore saved field values.
        fun newInstance(name: String): RegisterDataInputFragment {
            val args = Bundle().apply {
                putString("name", name)
            }
            val fragment = RegisterDataInputFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reg_data_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The mask is installed before any setText below, so a restored phone number passes
        // through the mask's text listener.
        setupPrefixSample()

        // Opens AuthActivity on top of the current task, unlike tvAlreadyHaveAccount below, which
        // clears the task.
        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            val intent = Intent(activity, AuthActivity::class.java)
            startActivity(intent)
        }

        // Nothing is restored when there are no arguments or no "name" key. An empty name falls
        // back to localData.city, but only if that is non-empty. In both cases, the saved name and
        // phone are restored only when they are non-empty.
        arguments?.getString("name")?.let { cityName ->
            if (cityName != "") {
                requireView().findViewById<EditText>(R.id.edCity).setText(cityName)
                if (!localData.userName.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.edName).setText(localData.userName)
                }
                if (!localData.phone.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.edPhone).setText(localData.phone)
                }

            } else if (localData.city.length > 0) {
                requireView().findViewById<EditText>(R.id.edCity).setText(localData.city)
                if (!localData.userName.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.edName).setText(localData.userName)
                }
                if (!localData.phone.isNullOrEmpty()) {
                    requireView().findViewById<EditText>(R.id.edPhone).setText(localData.phone)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvAlreadyHaveAccount).setOnClickListener {
            // CLEAR_TASK with NEW_TASK makes AuthActivity the only activity in a fresh task, so
            // the back button cannot return to registration.
            val intent = Intent(activity!!, AuthActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }

        requireView().findViewById<Button>(R.id.btnSendSms).setOnClickListener {
            // Every attempt first clears all error states, so only the failures from this attempt
            // stay visible.
            hideError()

            val phone = requireView().findViewById<EditText>(R.id.edPhone).text.toString()
            // Keeps only digits and dots. For example, "8 (701) 234-56-78" becomes "87012345678",
            // which is 11 characters and passes the length check below. A dot would also count
            // toward the length.
            val regex = Regex("[^\\d.]")
            val cleanPhone = regex.replace(phone, "")


            // The phone length is checked only after a city is selected and the name is non-blank.
            // If either is missing, the else branch reports each bad field separately, and there
            // it checks the phone only for emptiness.
            if (localData.cityId > 0 && requireView().findViewById<EditText>(R.id.edName).text.toString().trim().isNotEmpty()) {

                if (cleanPhone.length >= 11) {
                    // The cleaned phone and the trimmed name are saved to LocalData right after
                    // the request starts, so they can be restored later.
                    model.regSendCode(cleanPhone)
                    localData.phone = cleanPhone
                    localData.userName = requireView().findViewById<EditText>(R.id.edName).text.toString().trim()
                } else {
                    Toast.makeText(activity, R.string.not_valid_phone, Toast.LENGTH_SHORT).show()
                    showSimpleError(requireView().findViewById(R.id.edPhone),
                        requireView().findViewById(R.id.tvPhoneError), getString(R.string.not_valid_phone))
                }

            } else {

                // This check and the next both match an empty name. For an empty name, two toasts
                // appear and tvErrorName ends up showing enter_your_name, because it is written
                // last. A name of one character shows only min_name_length.
                if (requireView().findViewById<EditText>(R.id.edName).text.toString().trim().length < 2) {
                    Toast.makeText(activity, getString(R.string.min_name_length), Toast.LENGTH_SHORT).show()
                    showSimpleError(requireView().findViewById(R.id.edName),
                        requireView().findViewById(R.id.tvErrorName), getString(R.string.min_name_length))
                }

                if (requireView().findViewById<EditText>(R.id.edName).text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, getString(R.string.enter_your_name), Toast.LENGTH_SHORT).show()
                    showSimpleError(requireView().findViewById(R.id.edName),
                        requireView().findViewById(R.id.tvErrorName), getString(R.string.enter_your_name))
                }

                // Only cityId decides whether a city is chosen. Text typed into edCity does not
                // count.
                if (localData.cityId < 1) {
                    Toast.makeText(activity, getString(R.string.select_city), Toast.LENGTH_SHORT).show()
                    showSimpleError(requireView().findViewById(R.id.edCity),
                        requireView().findViewById(R.id.tvCityError), getString(R.string.select_city))
                }

                if (requireView().findViewById<EditText>(R.id.edPhone).text.isEmpty()) {
                    Toast.makeText(activity, getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show()
                    showSimpleError(requireView().findViewById(R.id.edPhone),
                        requireView().findViewById(R.id.tvPhoneError), getString(R.string.enter_phone_number))
                }

            }
        }

        // Marks the request as coming from registration, then saves any non-blank name and cleaned
        // phone to LocalData. This lets the restore block in onViewCreated refill them when the
        // fragment returns.
        requireView().findViewById<EditText>(R.id.edCity).setOnClickListener {
            val intent = Intent(activity, CountryActivity::class.java)
            localData.whichActivity = "register"
            startActivity(intent)
            if (requireView().findViewById<EditText>(R.id.edName).text.trim().count() > 0) {
                localData.userName = requireView().findViewById<EditText>(R.id.edName).text.trim().toString()
            }
            if (requireView().findViewById<EditText>(R.id.edPhone).text.trim().count() > 0) {
                val phone = requireView().findViewById<EditText>(R.id.edPhone).text.toString()
                val regex = Regex("[^\\d.]")
                val cleanPhone = regex.replace(phone, "")
                localData.phone = cleanPhone
            }
        }

        // Fires both when the field gains focus and when it loses it, and clears the phone error
        // each time.
        requireView().findViewById<EditText>(R.id.edPhone).setOnFocusChangeListener { _, _ ->
            hideSimpleError(requireView().findViewById(R.id.edPhone),
                requireView().findViewById(R.id.tvPhoneError))
        }

        requireView().findViewById<EditText>(R.id.edName).setOnFocusChangeListener { _, _ ->
            hideSimpleError(requireView().findViewById(R.id.edName),
                requireView().findViewById(R.id.tvErrorName))
        }


        // On success, the returned value is shown as a toast and the registration container is
        // replaced with EnterSmsFragment.
        model.regSendCodeValue.observe(this, Observer { it ->
            Toast.makeText(activity, it.toString(), Toast.LENGTH_LONG).show()
            activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.regContainer, EnterSmsFragment.newInstance())
                .commit()
        })

        // On failure, the progress bar is hidden and the button is re-enabled, so the user can
        // send again.
        model.regSendCodeError.observe(this, Observer { it ->
            hideProgress()
            Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
            requireView().findViewById<Button>(R.id.btnSendSms).setBackgroundResource(R.drawable.rounded_btn)
            requireView().findViewById<Button>(R.id.btnSendSms).isEnabled = true
        })

        // isLoading shows or hides the progress bar. On failure with a non-null error, only a
        // generic network_error toast appears; the error's content is not shown.
        model.responseEvent.observe(this, Observer { it ->
            it?.run {
                if (isLoading) showProgress()
                else hideProgress()

                if (isSuccess) {
                    hideProgress()
                } else {
                    error?.let {
                        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

    }

    private fun setupPrefixSample() {
        // The mask has a literal leading 8 followed by 10 digit slots. A fully filled field
        // therefore cleans to 11 digits, which matches the length check in the send handler. The
        // affine list holds the same format as the primary one.
        val affinityCalculationStrategy = AffinityCalculationStrategy.PREFIX
        val extractedValueStore = ArrayList<String>()
        extractedValueStore.add("8 ([000]) [000]-[00]-[00]")


        val input: EditText = requireView().findViewById(R.id.edPhone)
        val listener = MaskedTextChangedListener.installOn(
            editText = input,
            primaryFormat = "8 ([000]) [000]-[00]-[00]",
            affineFormats = extractedValueStore,
            affinityCalculationStrategy = affinityCalculationStrategy,
            valueListener = object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(
                    maskFilled: Boolean,
                    extractedValue: String,
                    formattedText: String
                ) {
                }
            })
        // The hint is the placeholder text that the listener builds from the primary format.
        input.hint = listener.placeholder()
    }

    /**
     * Marks a field invalid by giving it the error background and showing the message in its
     * paired TextView. hideSimpleError undoes this for one field, and hideError undoes it for all
     * three.
     */
    fun showSimpleError(editText: EditText, textView: TextView, text: String) {
        editText.setBackgroundResource(R.drawable.rounded_edit_error)
        textView.visibility = View.VISIBLE
        textView.text = text
    }

    /**
     * Resets the phone, name and city fields together, covering every error that the send handler
     * can show.
     */
    fun hideError() {
        requireView().findViewById<EditText>(R.id.edPhone).setBackgroundResource(R.drawable.rounded_edit)
        requireView().findViewById<EditText>(R.id.edName).setBackgroundResource(R.drawable.rounded_edit)
        requireView().findViewById<EditText>(R.id.edCity).setBackgroundResource(R.drawable.rounded_edit)
        requireView().findViewById<TextView>(R.id.tvErrorName).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvCityError).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvPhoneError).visibility = View.GONE
    }

    fun hideSimpleError(editText: EditText, textView: TextView) {
        editText.setBackgroundResource(R.drawable.rounded_edit)
        textView.visibility = View.GONE
    }

    /**
     * Disables the button while a request is loading, which blocks repeated taps from sending
     * extra SMS requests.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarReg).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSendSms).setBackgroundResource(R.drawable.rounded_pressed)
        requireView().findViewById<Button>(R.id.btnSendSms).isEnabled = false
    }

    /**
     * Restores the normal button background and re-enables it. This matches what the
     * regSendCodeError observer does.
     */
    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarReg).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnSendSms).setBackgroundResource(R.drawable.rounded_btn)
        requireView().findViewById<Button>(R.id.btnSendSms).isEnabled = true
    }
}
