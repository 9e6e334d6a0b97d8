/*
 * Maps one service entry from JSON. Name and description each come in a base form plus _kz and _en
 * variants.
 */
package com.dev.taxi_inqar.data.model.response.services

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON key as raiting, so renaming the property leaves parsing unchanged.
 * price and raiting arrive as strings.
 */
data class ServiceResponse(
    @SerializedName("id")
    val id: Int,
    @SerializedName("parent_id")
    val parent_id: Int,
    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("raiting")
    val raiting: String,

    @SerializedName("phone")
    val phone: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("iconUrl")
    val iconUrl: String,

    @SerializedName("name_kz")
    val name_kz: String,

    @SerializedName("name_en")
    val name_en: String,

    @SerializedName("description_kz")
    val description_kz: String,

    @SerializedName("description_en")
    val description_en: String
)
