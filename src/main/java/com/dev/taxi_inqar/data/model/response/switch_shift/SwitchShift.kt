package com.dev.taxi_inqar.data.model.response.switch_shift

/**
 * Wraps a list of Data entries with an error field typed Any, whose runtime type callers must
 * check.
 */
data class SwitchShift(
    val data: List<Data>,
    val error: Any
)
