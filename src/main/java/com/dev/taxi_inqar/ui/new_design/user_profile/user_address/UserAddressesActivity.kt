/*
 * Lists the user's delivery addresses in a vertical RecyclerView. The list is filled with fixed
 * sample items. The activity sets the adapter's delete and edit callbacks, and opens the edit
 * screen or the add screen from them. The list and the adapter are created with the activity,
 * before onCreate runs. In onCreate the list is filled first and the adapter attached after that.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.user_address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.taxi_inqar.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class UserAddressesActivity : Activity() {
    /**
     * This list is handed to the adapter when the adapter is built, and items are added to it
     * later in onCreate.
     */
    val listAddressDelivery = ArrayList<AddressDeliveryItem>()
    /**
     * The adapter is built during construction, so it gets this activity before onCreate has run.
     */
    val adapter = AddressDeliveryAdapter(listAddressDelivery, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_addresses)


        // The list is filled before the adapter is attached, so the first layout already sees all
        // seven items.
        addToAddressDeliveryArrayAdapter()
        findViewById<RecyclerView>(R.id.rcViewAddrDelivery).adapter = adapter
        findViewById<RecyclerView>(R.id.rcViewAddrDelivery).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // Deletion is done by position: the callback's index goes to the adapter's removeItem, and
        // the adapter argument is not used.
        adapter.imgDelete = { adapt, i ->
            adapter.removeItem(i)
        }

        // Copies the tapped item's fields into extras under the keys EditAddressUserActivity
        // reads. The id and index are not sent, and no result is awaited.
        adapter.imEdit = { addrDeliv, i ->
            val intEdit = Intent(this, EditAddressUserActivity::class.java)
            intEdit.putExtra("phone", addrDeliv.PhoneNumb)
            intEdit.putExtra("address", addrDeliv.fullAdress)
            intEdit.putExtra("entrance", addrDeliv.entranceNumb)
            intEdit.putExtra("floor", addrDeliv.floorNumb)
            intEdit.putExtra("flat", addrDeliv.flatNumb)
            startActivity(intEdit)
        }

        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
            back()
        }

        //--кнопка добавить адрес
        findViewById<FloatingActionButton>(R.id.fabAddNewAddress).setOnClickListener {
            gotoAddAdress()
        }

    }

    fun back() {
        finish()
    }

    /**
     * Adds seven fixed items in order. The last three all use id 5 and share the same entrance,
     * floor, flat and phone, so ids here do not pick out a single item.
     */
    fun addToAddressDeliveryArrayAdapter() {
        listAddressDelivery.add(
            AddressDeliveryItem(
                1,
                "ул.Примерная, 1",
                "5",
                "9",
                "150",
                "+7 700 000 00 01"
            )
        )
        listAddressDelivery.add(
            AddressDeliveryItem(
                2,
                " пр. Тестовый 2 аптека Образец",
                "1",
                "4",
                "46",
                "+7 700 000 00 02"
            )
        )
        listAddressDelivery.add(
            AddressDeliveryItem(
                3,
                " ул. Условная 3",
                "10",
                "6",
                "3",
                "+7 700 000 00 03"
            )
        )
        listAddressDelivery.add(
            AddressDeliveryItem(
                4,
                " ул. Вымышленная 4",
                "4",
                "223",
                "9",
                "+7 700 000 00 04"
            )
        )
        listAddressDelivery.add(
            AddressDeliveryItem(
                5,
                " ул. Пробная 5",
                "30",
                "128",
                "7",
                "+7 700 000 00 05"
            )
        )

        listAddressDelivery.add(
            AddressDeliveryItem(
                5,
                " ул. Образцовая 6",
                "30",
                "128",
                "7",
                "+7 700 000 00 05"
            )
        )
        listAddressDelivery.add(
            AddressDeliveryItem(
                5,
                " ул. Шаблонная 7",
                "30",
                "128",
                "7",
                "+7 700 000 00 05"
            )
        )

    }

    /**
     * Opens the add-address screen with no extras.
     */
    fun gotoAddAdress() {
        startActivity(Intent(this, AddNewAddressFromUserActivity::class.java))
    }


}
