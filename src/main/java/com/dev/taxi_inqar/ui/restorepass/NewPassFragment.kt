/*
 * Finishes password recovery. It takes the email passed on by the previous step, reads a numeric
 * confirmation code and a new password, and asks the activity-scoped AuthViewModel to change the
 * password. Results come back through two LiveData streams on that model: changePasswordPost
 * decides between opening AuthActivity and showing a wrong-code toast, and responseEvent drives
 * the progress bar and the button's enabled state. Because the view model is shared with the
 * activity, LiveData may hand these observers the last value set during the earlier step as soon
 * as they start observing.
 */
package com.dev.taxi_inqar.ui.restorepass

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NewPassFragment : Fragment() {
    companion object{
        /**
         * The email is kept in arguments so it is still there when the system recreates the
         * fragment. A null email is stored as it is.
         */
        fun newInstance(email: String?) = NewPassFragment().apply {
            arguments = Bundle().apply {
                putString("email",email)
            }
        }
    }
    /**
     * Koin's sharedViewModel returns the host activity's instance, so this fragment and
     * SendRestoreCodeFragment read and write the same AuthViewModel and LiveData.
     */
    private val model:AuthViewModel by sharedViewModel()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restore_new_pass, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email=arguments?.getString("email")
        requireView().findViewById<Button>(R.id.btnChangePass).setOnClickListener {
            // Both fields must be non-empty before parsing. A field holding only spaces passes
            // this check but then trims to empty.
            if(requireView().findViewById<EditText>(R.id.edConfirmationCode).text.isNotEmpty()
                && requireView().findViewById<EditText>(R.id.edNewPass).text.isNotEmpty()){
                // The code must parse as an Int. For example, "0427" becomes 427, while "12a4" or
                // a trimmed-empty field gives null, which shows the wrong-code toast and leaves
                // the handler without calling the model.
                val confirmationCode=requireView().findViewById<EditText>(R.id.edConfirmationCode).text.trim().toString().toIntOrNull()
                    ?: run {
                        Toast.makeText(activity,getString(R.string.wrong_confirm_code),
                            Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                // The password is sent trimmed, so any leading and trailing spaces are not part of
                // the new password.
                val pass=requireView().findViewById<EditText>(R.id.edNewPass).text.trim().toString()
                model.changePassword(confirmationCode, pass, email!!)
            }else{Toast.makeText(activity,getString(R.string.fill_all_fields),
                Toast.LENGTH_SHORT).show()}
        }
        // Any value other than true, including false or null, is reported as a wrong confirmation
        // code.
        model.changePasswordPost.observe(viewLifecycleOwner){
            if(it==true){
                val intent=Intent(activity,AuthActivity::class.java)
                startActivity(intent)
            }
            else{Toast.makeText(activity,getString(R.string.wrong_confirm_code),
                Toast.LENGTH_SHORT).show()}
        }
        // Null events are ignored. While loading, the button is restyled and disabled so no second
        // request can be sent until an event reports that loading has ended.
        model.responseEvent.observe(viewLifecycleOwner) { event ->
            if (event == null) return@observe

            if (event.isLoading) {
                showProgress()
                requireView().findViewById<Button>(R.id.btnChangePass).setBackgroundResource(R.drawable.rounded_pressed)
                requireView().findViewById<Button>(R.id.btnChangePass).isEnabled = false
            } else {
                hideProgress()
                requireView().findViewById<Button>(R.id.btnChangePass).setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnChangePass).isEnabled = true
            }

            // The network toast appears only when the event both failed and carries an error. A
            // failure without an error shows nothing here.
            if (!event.isSuccess && event.error != null) {
                Toast.makeText(activity,R.string.network_error,Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarAuth).visibility = View.VISIBLE

    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarAuth).visibility = View.GONE
    }
}
