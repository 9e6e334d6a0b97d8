/*
 * Carries the response metadata: API version string, numeric status code and issue date as text.
 */
package com.dev.taxi_inqar.data.model.double_gis.search_location

data class Meta(
    val api_version: String,
    val code: Int,
    val issue_date: String
)
