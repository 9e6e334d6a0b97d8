/*
 * Form for entering a new delivery address. The back icon closes the screen. The add button runs
 * validFields, which reads the five text fields and shows a short toast when any of them is empty.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.user_address

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.dev.taxi_inqar.R

class AddNewAddressFromUserActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_address)
        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener{
            back()
        }
        findViewById<Button>(R.id.btnAddNewAddress).setOnClickListener{
            validFields()
        }
    }
    fun back(){
        finish()
    }
    fun validFields(){
        // The text is read when the button is pressed, so each press checks what the fields hold
        // at that moment.
        val phoneNumb = findViewById<EditText>(R.id.etAddNewPhone).text
        val fullAdress = findViewById<EditText>(R.id.etAddNewFullAddress).text
        val entranceNumb =findViewById<EditText>(R.id.etAddNewEntrance).text
        val floorNumb = findViewById<EditText>(R.id.etAddNewFloor).text
        val flatNumb = findViewById<EditText>(R.id.etAddNewFlat).text
        // All five fields must be non-empty. Whitespace-only input counts as filled, because
        // isNotEmpty checks only the length.
        if(phoneNumb.isNotEmpty()&&fullAdress.isNotEmpty()&&
            entranceNumb.isNotEmpty()&&floorNumb.isNotEmpty()&&
            flatNumb.isNotEmpty() ){



        }else{
            Toast.makeText(this,
                "Заполните все  поля!",
                Toast.LENGTH_SHORT).show()
        }
    }
}
