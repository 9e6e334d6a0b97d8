/*
 * Holds one delivery address: an integer id plus address, entrance, floor, flat and phone strings.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.user_address

data class AddressDeliveryItem(
    var idAddress: Int,
    var fullAdress: String,
    var entranceNumb: String,
    var floorNumb: String,
    var flatNumb: String,
    var PhoneNumb: String)
