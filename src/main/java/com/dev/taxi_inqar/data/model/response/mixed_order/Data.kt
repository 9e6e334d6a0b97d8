/*
 * Holds one mixed_order flag, which Gson binds through the property name alone.
 */
package com.dev.taxi_inqar.data.model.response.mixed_order

data class Data(
    val mixed_order: Boolean
)
