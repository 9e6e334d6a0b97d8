package com.dev.taxi_inqar.data.model.response.carbrands

/** A colour the driver can pick: its name and its "#rrggbb" value. */
data class CarColor(val name: String, val color: String)
