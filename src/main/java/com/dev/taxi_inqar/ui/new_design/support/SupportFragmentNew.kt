/*
 * Shows the support page and hides the host activity's main toolbar while it is open. The menu
 * icon opens the activity's navigation drawer. The user can send a text message through the shared
 * SupportViewModel, or contact support by email, phone dialer or a WhatsApp link. Sending runs in
 * a loop: the button calls model.sendMessage, then the responseEvent observer switches the
 * progress bar, and on success it clears the field and shows a confirmation dialog. The
 * sendMessageError observer hides the progress bar and shows the server error. Both observers are
 * tied to viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.dev.taxi_inqar.ui.new_design.support

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.support.SupportViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.Utils

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Страница поддержки
 */
class SupportFragmentNew : Fragment() {

    /**
     * VM для работы с сервером
     */
    private val model: SupportViewModel by sharedViewModel()

    /**
     * Тулбар
     */
    private var toolbar: ActionBar? = null

    /**
     * внутрення память телефона
     */
    private val localData: LocalData by inject()

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    companion object {
        fun newInstance() = SupportFragmentNew()


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.support_page, container, false)
    }

    /**
     * The host must be an AppCompatActivity; the as cast throws ClassCastException otherwise.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Тулбар input type

        val toolbar = (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain)
        val drawerLayout = (activity as AppCompatActivity).findViewById<DrawerLayout>(R.id.drawer_layout)
        // This fragment never sets the main toolbar back to visible.
        toolbar.visibility = View.GONE


        // Gives the keyboard a Done action; setRawInputType sets the text class without replacing
        // the field's key listener.
        requireView().findViewById<EditText>(R.id.etTextFromUser).imeOptions =
            EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(R.id.etTextFromUser).setRawInputType(
            InputType.TYPE_CLASS_TEXT)

        requireView().findViewById<ImageView>(R.id.ivBtnMenu).setOnClickListener{
            drawerLayout.openDrawer(Gravity.LEFT)
        }

        // Only an empty field is refused; text of spaces, such as "  " with length 2, is still
        // sent.
        requireView().findViewById<Button>(R.id.btnSendSupportMsg).setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.etTextFromUser).text
            if (text.isNotEmpty())
                model.sendMessage("1", requireView().findViewById<EditText>(R.id.etTextFromUser).text.toString())
            else Utils.toastShort(activity!!, "Заполните поле сообщения")
        }

        requireView().findViewById<TextView>(R.id.tvFromSupportEmile).setOnClickListener{
            startEmail()
        }

        requireView().findViewById<TextView>(R.id.tvFromSupportPhone).setOnClickListener{
            startCall()
        }

        // Builds a chat link from the phone_support resource with a leading plus sign and an empty
        // text parameter; if no app opens the link, startActivity throws and the toast is shown.
        requireView().findViewById<ImageView>(R.id.ivWhatsUp).setOnClickListener{
            try {
                val toNumer = "send?phone=+" + getString(R.string.phone_support);
                val url = "http://api.whatsapp.com/" + toNumer + "&text="
                val sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.data = Uri.parse(url)
                startActivity(sendIntent)
            } catch (e: Exception) {
                Utils.toastShort(activity!!, "Не установлен WhatsApp")
            }

        }
        //Наблюдаем за изменением при отправке сообщения в тех поддержку
        model.responseEvent.observe(viewLifecycleOwner, Observer { event ->
            if (event != null) {
                // Progress follows isLoading on every event; the success branch is checked
                // separately, so a finished event both hides the bar and can report success.
                if (event.isLoading) Utils.showProgress(requireView().findViewById(R.id.progressBarSupport))
                else Utils.hideProgress(requireView().findViewById(R.id.progressBarSupport))
                if (event.isSuccess) {
                    Utils.toastShort(activity!!, getString(R.string.successful_send))
                    // The field is cleared only while the fragment is still attached.
                    if (isAdded) requireView().findViewById<EditText>(R.id.etTextFromUser).setText("")
                    messageWasSent("Ваше сообщение было успешно отправлено")

                }
            }
        })

        //Наблюдаем за ошибками с сервера
        model.sendMessageError.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // The progress bar is hidden on every error emission, even a null one; a toast appears
            // only for a non-null message.
            Utils.hideProgress(requireView().findViewById(R.id.progressBarSupport))
            if (it != null) Utils.toastLong(activity!!, it)
        })


    }

    /**
     * Открывает окно для отправки сообщения на почту
     */
    private fun startEmail() {
        val i = Intent(Intent.ACTION_SENDTO)
        i.type = "text/plain"
        // The address comes from the text shown on screen, trimmed, and is given both as the
        // mailto URI and as EXTRA_EMAIL.
        i.data = Uri.parse("mailto:" + requireView().findViewById<TextView>(R.id.tvFromSupportEmile).text.toString().trim())

        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(requireView().findViewById<TextView>(R.id.tvFromSupportEmile).text.toString().trim()))

        // The chooser lets the user pick the mail app each time instead of using a default.
        startActivity(Intent.createChooser(i, "Выберите программу  для отправки"))
    }

    /**
     * Открывает звонилку и сразу набирает номер телефона
     */
    private fun startCall() {
        // ACTION_DIAL only fills the number into the dialer and does not place the call.
        val callIntent: Intent = Uri.parse("tel:" + requireView().findViewById<TextView>(R.id.tvFromSupportPhone).text.toString()).let { number ->
            Intent(Intent.ACTION_DIAL, number)
        }
        startActivity(callIntent)
    }

    /***
     * Диалог об успешной отправке сообщения
     */
    fun messageWasSent(message: String) {
        // Requires an attached fragment; context!! throws if it has been detached.
        val dialog = Dialog(context!!)
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
        // Must be called before setContentView, as Android requires window features to be set
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_message_was_sent)
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation_3
        val btnOk = dialog.findViewById<View>(R.id.btnDialogOk) as Button
        val tvDialogT = dialog.findViewById(R.id.tvTitle) as TextView
        tvDialogT.text = message
        // Dismisses only; no result is returned to the fragment.
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()


    }

}
