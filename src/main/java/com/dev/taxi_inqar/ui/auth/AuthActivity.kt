/*
 * Runs the phone-and-password login screen. It masks the phone field, sends the credentials to
 * AuthViewModel and reacts to that view model's LiveData events. On a successful login it copies
 * the returned profile into LocalData, then asks the view model to save the firebase token. Only
 * when saveTokenEvent fires does it open IntroActivity in a fresh task. The error events re-enable
 * the login button that a click disables, responseEvent toggles the progress bar, and the app
 * version fetched at start is stored, with a string resource as fallback.
 */
package com.dev.taxi_inqar.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.ui.registration.NewRegisterActivity
import com.dev.taxi_inqar.util.LocalData
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import kotlinx.android.synthetic.main.activity_login.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthActivity : AppCompatActivity() {

    private val model by viewModel<AuthViewModel>()
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setupPrefixSample()

        model.getCurrentVersion()

        btnLogin.setOnClickListener {
            if (edPhone.text.isNotEmpty() && edPass.text.isNotEmpty()) {
                // Keeps only digits and dots, so a masked "8 (701) 123-45-67" becomes 87011234567
                // before toLong.
                val rawPhone = edPhone.text.toString().replace(Regex("[^\\d.]"), "").toLong()
                val password = edPass.text.toString()

                model.authorizationUser(phone = rawPhone, password = password)

                // The button stays disabled until an error observer re-enables it, which blocks a
                // duplicate request while one is pending; success never re-enables it because the
                // screen is left.
                btnLogin.setBackgroundResource(R.drawable.rounded_pressed)
                btnLogin.isEnabled = false

            } else {
                Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show()
            }
        }


        //переход к регистрации

        btnGoToRegistration.setOnClickListener {

            // Clears any stored session so registration does not start with a previous user's
            // token, ids or city.
            localData.token = ""
            localData.city = ""
            localData.userName = ""
            localData.phone = ""
            localData.userId = 0
            localData.cityId = 0

            val i = Intent(this, NewRegisterActivity::class.java)
            startActivity(i)

        }

        btnShowPass.setOnClickListener {
            showPass()
        }

        tvForgotPass.setOnClickListener {
            val i = Intent(this, NewRestorePassActivity::class.java)
            startActivity(i)
        }

        //авторизация НЕ успешна пользователь заблокирован

        model.authUserEventErrorForbidden.observe(this, Observer {
            Toast.makeText(
                this,
                getString(R.string.account_has_been_blocked),
                Toast.LENGTH_SHORT
            ).show()

            btnLogin.setBackgroundResource(R.drawable.rounded_btn)
            btnLogin.isEnabled = true
            hideProgress()

        })

        //авторизация НЕ успешна пользователь не найден

        model.authUserEventErrorNotFound.observe(this, Observer {
            Toast.makeText(this, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show()

            btnLogin.setBackgroundResource(R.drawable.rounded_btn)
            btnLogin.isEnabled = true
            hideProgress()

        })

        //авторизация НЕ успешна неверный логин или пароль

        model.authUserEventErrorNotAuthData.observe(this, Observer {
            Toast.makeText(
                this,
                getString(R.string.wrong_login_or_password),
                Toast.LENGTH_SHORT
            ).show()

            btnLogin.setBackgroundResource(R.drawable.rounded_btn)
            btnLogin.isEnabled = true
            hideProgress()

        })

        //успешная авторизация


        model.authUserEvent.observe(this, Observer {
            // A null event carries no profile, so nothing is stored and no token save starts.
            if (it == null) return@Observer

            localData.token = it.success.token
            localData.city = it.success.city.name
            localData.username = it.success.username
            localData.phone = it.success.phone
            localData.userId = it.success.id

            localData.rating = it.success.userRating.toString()


            // Only an explicit true picks the first branch, so a null flag is stored as false;
            // flags are kept as strings.
            if (it.success.courierStatus == true) {
                localData.courierStatus = "true"
            } else {
                localData.courierStatus = "false"
            }


            // The available flag becomes the work status text "on_shift" or "busy".
            if (it.success.available == true) {
                localData.workStatus = "on_shift"
            } else {
                localData.workStatus = "busy"
            }

            if (it.success.available_food == true) {
                localData.workStatusDelivery = "true"
            } else {
                localData.workStatusDelivery = "false"
            }


            // mode_driver decides whether the app treats this user as a driver or a passenger.
            if (it.success.mode_driver == true) {
                localData.role = "driver"
            } else {
                localData.role = "passenger"
            }


            localData.driverId = it.success.driver_id
            // passengerId is the user id itself, while driverId comes as its own field.
            localData.passengerId = it.success.id
            localData.locationId = it.success.locationId

            localData.userBalance = it.success.balance


            // The rating is written again here under userRaiting, so rating and userRaiting hold
            // the same text.
            localData.userRaiting = it.success.userRating.toString()

            // avatarUrl is stored only when avatar is non-empty; otherwise userAvatar keeps
            // whatever it held before.
            if(!it.success.avatar.isNullOrEmpty()){
                localData.userAvatar = it.success.avatarUrl
            }

            // A fresh login always starts with no active order recorded.
            localData.activeOrder = "false"

            localData.corporateMode = it.success.corp.toString()


            // Uses the userId stored just above; moving on to IntroActivity waits for
            // saveTokenEvent, not for this event.
            model.saveToken(localData.userId, localData.firebaseToken)

        })

        model.authUserEventError.observe(this, Observer {
            val isError = it

            // Only the exact value "error" restores the button; any other value leaves it
            // disabled.
            if (isError == "error") {
                btnLogin.setBackgroundResource(R.drawable.rounded_btn)
                btnLogin.isEnabled = true
            }

        })

        model.currentVersionValue.observe(this, Observer {

            it?.let { localData.version = it.appVersion }

        })

        model.currentVersionError.observe(this, Observer {

            // When the version request fails, the app_version resource is parsed as an Int, which
            // throws if that text is not a whole number.
            localData.version = getString(R.string.app_version).toInt()

        })

        model.saveTokenEvent.observe(this, Observer{
            Toast.makeText(this, getString(R.string.successful_authorization), Toast.LENGTH_SHORT).show()

            // Reassigns the activity's own intent property; the flags clear the back stack, so
            // Back from IntroActivity cannot return to this login screen.
            intent = Intent(this, IntroActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        })

        model.responseEvent.observe(this, Observer {
            if (it != null) {

                // The progress bar follows each loading state, shown while isLoading is true and
                // hidden otherwise.
                if (it.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }


                // A network toast needs both a failed result and a non-null error; this path does
                // not re-enable the login button.
                if (!it.isSuccess && it.error != null) {

                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
                }

            }
        })

    }

    fun Context.toast(message: String){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun setupPrefixSample() {
        // The mask prints a literal "8 (" and then takes ten digits in 3-3-2-2 groups; with one
        // affine format and PREFIX affinity, that single format always applies.
        val placeholder = "8 ([000]) [000]-[00]-[00]"

        val affineFormats = ArrayList<String>()
        affineFormats.add(placeholder)


        // The value callback is empty; the listener is kept only so its placeholder can become the
        // field's hint.
        val listener: MaskedTextChangedListener = MaskedTextChangedListener.installOn(
            edPhone,
            placeholder,
            affineFormats,
            AffinityCalculationStrategy.PREFIX,
            object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(
                    maskFilled: Boolean,
                    extractedValue: String,
                    formattedText: String
                ) {}
            })

        edPhone.hint = listener.placeholder()

    }

    /**
     * Up navigation just closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showProgress() {
        progressBarAuth.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBarAuth.visibility = View.GONE
    }

    //ПОКАЗАТЬ ВВЕДЕННЫЙ ПАРОЛЬ
    private fun showPass(){
 // Compares against the shared singleton instance; a masked field switches to plain text with the
 // visible icon, and any other state goes back to masked.
 if(edPass.transformationMethod == PasswordTransformationMethod.getInstance() ){
     btnShowPass.setImageResource(R.drawable.ic_ed_pass_visible)
     edPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
 }
        else{
            btnShowPass.setImageResource(R.drawable.ic_ed_pass_invisible)
            edPass.transformationMethod = PasswordTransformationMethod.getInstance()
 }
    }
}
