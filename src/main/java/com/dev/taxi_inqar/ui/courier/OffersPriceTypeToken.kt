/*
 * Captures List<DriversNewOffersPriceItem> as a runtime type so Gson can deserialize an offers
 * array.
 */
package com.dev.taxi_inqar.ui.courier

import com.dev.taxi_inqar.data.model.response.driverpriceoffer.DriversNewOffersPriceItem
import com.google.gson.reflect.TypeToken

class OffersPriceTypeToken : TypeToken<List<DriversNewOffersPriceItem>>()
