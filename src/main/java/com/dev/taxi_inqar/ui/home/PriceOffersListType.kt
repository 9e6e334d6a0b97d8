/*
 * Subclassing TypeToken captures List<DriversNewOffersPriceItem> so Gson can read a JSON array as
 * that type.
 */
package com.dev.taxi_inqar.ui.home

import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.google.gson.reflect.TypeToken

internal class PriceOffersListType : TypeToken<List<DriversNewOffersPriceItem>>() {

}
