/*
 * Shows an address form filled from intent extras, and checks on save that none of its five fields
 * is empty. The extras use the keys that UserAddressesActivity puts when its edit callback fires.
 * The form is filled once in onCreate, before the save button gets its listener.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.user_address

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.dev.taxi_inqar.R

class EditAddressUserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_address_user)

        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
            back()
        }

        //--- инициализация полученых значений в едит тексты
        initValueInFrom()

        findViewById<Button>(R.id.btnSaveChanges).setOnClickListener {
            validFields()
        }
    }

    fun back() {
        finish()
    }

    /**
     * Each extra is read by the same key the list screen uses. A missing key gives null, which
     * EditText shows as empty text.
     */
    fun initValueInFrom() {
        val phone = intent.getStringExtra("phone")
        val address = intent.getStringExtra("address")
        val entrance = intent.getStringExtra("entrance")
        val floor = intent.getStringExtra("floor")
        val flat = intent.getStringExtra("flat")

        //--- установка значений из интента  в edtText
        findViewById<EditText>(R.id.etPhoneEdit).setText(phone)
        findViewById<EditText>(R.id.etFullAddressEdit).setText(address)
        findViewById<EditText>(R.id.etEntranceEdit).setText(entrance)
        findViewById<EditText>(R.id.etFloorEdit).setText(floor)
        findViewById<EditText>(R.id.etFlatEdit).setText(flat)

    }

    /**
     * The five fields are read fresh from the views on each click, so this uses whatever the user
     * has typed.
     */
    fun validFields() {
        // isNotEmpty only tests length, so a field holding only spaces counts as filled.
        if (findViewById<EditText>(R.id.etPhoneEdit).text.isNotEmpty() &&
            findViewById<EditText>(R.id.etFullAddressEdit).text.isNotEmpty() &&
            findViewById<EditText>(R.id.etEntranceEdit).text.isNotEmpty() &&
            findViewById<EditText>(R.id.etFloorEdit).text.isNotEmpty() &&
            findViewById<EditText>(R.id.etFlatEdit).text.isNotEmpty()
        ) {

        } else {
            // The toast appears if any one field is empty, without saying which one.
            Toast.makeText(this, "Заполните все  поля!", Toast.LENGTH_SHORT).show()
        }
    }


}
