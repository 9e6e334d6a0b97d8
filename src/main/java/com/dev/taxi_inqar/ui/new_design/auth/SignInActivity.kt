/*
 * Runs the sign-in screen: it checks a masked phone number and a password locally, then sends them
 * to AuthViewModel.signIn. The observers form a chain: a sign-in result is copied into LocalData,
 * then the stored firebaseToken is sent through saveUserToken, and only when that save reports
 * back does the activity restart the task at IntroActivity. Errors from either step appear as long
 * toasts, and responseEvent shows or hides the progress bar. Listeners on the two fields show or
 * clear inline errors as the user types or moves focus.
 */
package com.dev.taxi_inqar.ui.new_design.auth

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.ui.new_design.auth.forgot_pass.ForgotPasswordActivity
import com.dev.taxi_inqar.ui.new_design.registration.user_registration.RegistrationMain
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInActivity : AppCompatActivity() {

    private val model: AuthViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * Tracks whether the password is shown as plain text; it starts false, so the field is masked,
     * and each tap on visibleIV flips it.
     */
    private var isShowPass = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        // Null results are ignored. Every profile field is written to LocalData before
        // saveUserToken is called, so the values are stored by the time the token-save step
        // finishes.
        model.signInValue.observe(this, Observer { it ->
            if (it == null) return@Observer
            //save data to local storage
            localData.token = it.data.token
            localData.city = it.data.city.name
            localData.username = it.data.fio
            localData.phone = it.data.phone
            localData.userId = it.data.id
            localData.rating = it.data.userRating
            // Boolean flags are stored as the strings "true" or "false", not as booleans.
            if (it.data.courierStatus){
                localData.courierStatus = "true"

            }else{
                localData.courierStatus = "false"
            }
            // The available flag becomes a work status: true gives "on_shift" and false gives
            // "busy".
            if (it.data.available){
                localData.workStatus = "on_shift"
            }else{
                localData.workStatus = "busy"
            }
            if (it.data.available_food){
                localData.workStatusDelivery = "true"
            }else{
                localData.workStatusDelivery = "false"
            }
            // mode_driver decides the stored role: true gives "driver" and false gives
            // "passenger".
            if (it.data.mode_driver){
                localData.role = "driver"
            }else{
                localData.role = "passenger"
            }
            localData.driverId = it.data.driver_id
            // passengerId gets the same user id that was stored in userId above.
            localData.passengerId = it.data.id
            localData.locationId = it.data.locationId
            localData.userBalance = it.data.balance
            localData.userRaiting = it.data.userRating
            // The check is on avatar, but the value stored is avatarUrl. When avatar is null or
            // empty, whatever userAvatar held before is kept.
            if (!it.data.avatar.isNullOrEmpty()){
                localData.userAvatar =  it.data.avatarUrl
            }
            // Each sign-in resets activeOrder to "false".
            localData.activeOrder = "false"
            localData.corporateMode = it.data.corp.toString()
            // Starts the second step; its success or failure comes back through saveUserTokenValue
            // or saveUserTokenError.
            model.saveUserToken(localData.firebaseToken)

        })
        model.signInError.observe(this, Observer { it ->
            when (it) {
                null -> {
                }
                else -> {
                    it?.let { it1 -> Utils.toastLong(this, it1) }
                }
            }
        })

        model.saveUserTokenValue.observe(this, Observer {
            Utils.toastShort(this, getString(R.string.successful_authorization))
            // setIntent swaps in the new intent, so the intent property on the next lines refers
            // to IntroActivity. CLEAR_TASK removes this screen from the back stack.
            setIntent(Intent(this, IntroActivity::class.java))
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })
        model.saveUserTokenError.observe(this, Observer { it ->
            it?.let { it1 -> Utils.toastLong(this, it1) }
        })

        model.responseEvent.observe(this, Observer { it ->
            it?.let {
                if(it.isLoading){
                    Utils.showProgress(progressBarAuth)
                }else{
                    Utils.hideProgress(progressBarAuth)
                }
            }
        })

        visibleIV.setOnClickListener {
            isShowPass = !isShowPass
            if (isShowPass) {
                editTextTextPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                visibleIV.setImageResource(R.drawable.ic_visibility_off)
            } else {
                editTextTextPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                visibleIV.setImageResource(R.drawable.ic_visibility)
            }
        }

        // The red background is set on every change, even when the error is then hidden. Text with
        // 3 characters or fewer, for example "12", keeps the error shown.
        maskEditText.afterTextChanged {
            maskEditText.setBackgroundResource(R.drawable.rounded_red_input)
            if (it.length > 3) {
                Utils.hideError(maskEditText, tvErrorPhone)
            } else
                Utils.showError(maskEditText, tvErrorPhone, getString(R.string.enter_phone_number_str))
        }

        // This runs on both gaining and losing focus, but it only ever shows the error, and only
        // when the field is empty.
        maskEditText.setOnFocusChangeListener { view, b ->
            if (maskEditText.text.toString() == ""){
                Utils.showError(maskEditText, tvErrorPhone, getString(R.string.enter_phone_number_str))
            }
        }

        // Any non-empty password clears the error; only an empty field shows it.
        editTextTextPassword.afterTextChanged {
            editTextTextPassword.setBackgroundResource(R.drawable.rounded_red_input)
            if (it.length > 0) {
                Utils.hideError(editTextTextPassword, tvErrorPassword)
            } else
                Utils.showError(editTextTextPassword, tvErrorPassword, getString(R.string.enter_the_password))
        }

        editTextTextPassword.setOnFocusChangeListener { view, b ->
            if (editTextTextPassword.text.toString() == ""){
                Utils.showError(editTextTextPassword, tvErrorPassword, getString(R.string.enter_the_password))
            }
        }

        tvForgotPass.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }

        btnPass.setOnClickListener {
            validateFormsOnClickBtn()
        }

        btnRegistration.setOnClickListener {
            val intent = Intent(this, RegistrationMain::class.java)
            startActivity(intent)
        }
    }

    /**
     * The branches are checked in order and the first match wins. Example: if both fields are
     * filled but replaceMask returns 10 characters, the fourth branch shows the phone error and no
     * request is sent. Only the unmasked phone and the raw password reach signIn.
     */
    private fun validateFormsOnClickBtn() {
        if (editTextTextPassword.text.toString() == "" && maskEditText.text.toString() == "") {
            Utils.showError(editTextTextPassword, tvErrorPassword, getString(R.string.enter_the_password))
            Utils.showError(maskEditText, tvErrorPhone, getString(R.string.enter_phone_number_str))
            return
        } else if (maskEditText.text.toString() == "" && editTextTextPassword.text.toString() != "") {
            Utils.showError(maskEditText, tvErrorPhone, getString(R.string.enter_phone_number_str))
            return
        } else if (editTextTextPassword.text.toString() == "" && maskEditText.text.toString() != "") {
            Utils.showError(editTextTextPassword, tvErrorPassword, getString(R.string.enter_the_password))
            return
        } else if (Utils.replaceMask(maskEditText).length < 11 && editTextTextPassword.text.toString() != "") {
            Utils.showError(maskEditText, tvErrorPhone, getString(R.string.enter_phone_number_str))
            return
        } else {
            val phone: String = Utils.replaceMask(maskEditText)
            val coded: String = editTextTextPassword.text.toString()
            model.signIn(phone, coded)
        }
    }

}
