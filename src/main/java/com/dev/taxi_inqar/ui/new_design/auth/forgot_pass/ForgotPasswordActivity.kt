/*
 * Collects a phone number to start password recovery and hands it to the shared AuthViewModel. On
 * button press the field is checked for emptiness and length, the value is stored in LocalData,
 * and forgotPass is called. Three LiveData observers react to the result: errors become toasts, a
 * value opens the verification screen, and the loading flag toggles the progress bar.
 */
package com.dev.taxi_inqar.ui.new_design.auth.forgot_pass

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.new_design.auth.afterTextChanged
import com.dev.taxi_inqar.ui.new_design.auth.SignInActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import com.santalu.maskara.widget.MaskEditText
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPasswordActivity : AppCompatActivity() {

    private val model: AuthViewModel by viewModel()
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        findViewById<ImageView>(R.id.ivBackToSignBtn).setOnClickListener {
            backBtn()
        }

        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            backBtn()
        }

        // Both text edits and any focus change, gained or lost, restyle the field and its error
        // label.
        findViewById<MaskEditText>(R.id.edPhoneForgotPass).afterTextChanged { afterTextChangedField() }
        findViewById<MaskEditText>(R.id.edPhoneForgotPass).setOnFocusChangeListener { _, _ -> afterTextChangedField() }

        findViewById<Button>(R.id.btnVerifCode).setOnClickListener { checkFieldBtnClick() }

        // Null values are skipped, so only a non-null message produces a toast.
        model.forgotPassError.observe(this) {
            it?.let { msg ->
                Utils.toastShort(this, msg)
            }
        }

        // The emitted value itself is not read; any non-null emission opens the verification
        // screen.
        model.forgotPassValue.observe(this) {
            it?.let {

                val i = Intent(this, ForgotPassVerificationActivity::class.java)
                startActivity(i)
            }
        }

        model.responseEvent.observe(this) {
            it?.let {
                if (it.isLoading)
                    Utils.showProgress(findViewById<ProgressBar>(R.id.progressBarForgotPass))
                else
                    Utils.hideProgress(findViewById<ProgressBar>(R.id.progressBarForgotPass))
            }
        }
    }

    /**
     * Starts a fresh sign-in screen; this activity is not finished here, so it stays on the back
     * stack.
     */
    private fun backBtn() {
        startActivity(Intent(this, SignInActivity::class.java))
    }

    private fun afterTextChangedField() {
        // This red background is always overwritten by one of the branches below.
        findViewById<MaskEditText>(R.id.edPhoneForgotPass).setBackgroundResource(R.drawable.rounded_red_input)
        if (findViewById<MaskEditText>(R.id.edPhoneForgotPass).text.toString().isNotEmpty()) {
            findViewById<MaskEditText>(R.id.edPhoneForgotPass).setBackgroundResource(R.drawable.rounded_success_input)
            findViewById<TextView>(R.id.tvErrorPhone).visibility = View.GONE
        } else {
            findViewById<MaskEditText>(R.id.edPhoneForgotPass).setBackgroundResource(R.drawable.rounded_red_input)
            findViewById<TextView>(R.id.tvErrorPhone).visibility = View.VISIBLE
        }
    }

    private fun checkFieldBtnClick() {
        // The raw text is checked for emptiness first, and only non-empty input reaches the length
        // check on the replaceMask result.
        if (findViewById<MaskEditText>(R.id.edPhoneForgotPass).text.toString() == "") {
            afterTextChangedField()
            Utils.toastShort(this, getString(R.string.fill_all_fields))
        } else if (Utils.replaceMask(findViewById<MaskEditText>(R.id.edPhoneForgotPass)).length < 11) {
            Utils.toastShort(this, getString(R.string.not_valid_phone))
        } else {
            // The phone is saved before the request is sent, so it is already stored when a
            // success opens the next screen.
            localData.phone = Utils.replaceMask(findViewById<MaskEditText>(R.id.edPhoneForgotPass))
            model.forgotPass(Utils.replaceMask(findViewById<MaskEditText>(R.id.edPhoneForgotPass)))
        }
    }
}
