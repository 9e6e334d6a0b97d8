/*
 * Groups small UI helpers used across screens: toasts, progress and error-state toggling for input
 * fields, opening the dialler, clearing a notification, and turning a failed HTTP response into a
 * message for the user. The error mapper parses the response's error body with the supplied Gson
 * for some status codes. For the other codes it falls back to string resources.
 */
package com.dev.taxi_inqar.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.data.model.error_body.BadRequest
import com.dev.taxi_inqar.data.model.error_body.DataValidationError
import com.google.gson.Gson

import okhttp3.ResponseBody

object Utils {

    fun toastShort(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    fun toastLong(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps only the digits and dots from the field text and strips the mask characters. For
     * example, "+7 (701) 123-45-67" becomes "77011234567".
     */
    fun replaceMask(editText: EditText):String{
        var number = editText.text.toString()
        number = number.replace("[^\\d.]".toRegex(), "")
        return number
    }

    fun showProgress(progressBar: ProgressBar) {
        progressBar.visibility = View.VISIBLE
    }
    fun hideProgress(progressBar: ProgressBar) {
        progressBar.visibility = View.GONE
    }

    /**
     * Paired with hideError. This one gives the field a red background and shows msg in textView;
     * hideError restores the success background and hides the label.
     */
    fun showError(editText: View, textView: TextView, msg: String) {
        editText.setBackgroundResource(R.drawable.rounded_red_input)
        textView.visibility = View.VISIBLE
        textView.text= msg
    }

    fun hideError(editText: View, textView: TextView) {
        editText.setBackgroundResource(R.drawable.rounded_success_input)
        textView.visibility = View.GONE
    }
    fun startCall(context: Context, tel:String){
        // ACTION_DIAL only opens the dialler with the number filled in, so the user still places
        // the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$tel")
        context.startActivity(intent)
    }

     fun clearNotification(context:Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only the notification that was posted with id 0 and no tag.
        notificationManager.cancel(0)
    }

     /**
      * string() reads and consumes the body, so each branch reads it only once. Codes 400, 403,
      * 404 and 504 share the BadRequest shape, while 422 returns the message of the first
      * validation entry. Code 500 and any unlisted code use string resources instead of the body.
      */
     fun getResponseError(errorBody: ResponseBody?, code:Int, gson: Gson): String {
        return when(code) {
            400 -> {
                gson.fromJson(errorBody?.string(), BadRequest::class.java).data.message
            }
            422 -> {
                val dataValidationError = gson.fromJson(errorBody?.string(), DataValidationError::class.java)
                dataValidationError.data[0].message
            }
            500 -> {
                TaxiInqarApplication.resourses.getString(R.string.internal_error_try_later)
            }
            504 -> {
                gson.fromJson(errorBody?.string(), BadRequest::class.java).data.message
            }
            403 -> {
                gson.fromJson(errorBody?.string(), BadRequest::class.java).data.message
            }
            404 -> {
                gson.fromJson(errorBody?.string(), BadRequest::class.java).data.message
            }
            else -> {
                TaxiInqarApplication.resourses.getString(R.string.no_connection_available)
            }
        }
    }
}
