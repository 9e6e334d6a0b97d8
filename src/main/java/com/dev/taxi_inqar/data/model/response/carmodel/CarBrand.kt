package com.dev.taxi_inqar.data.model.response.carmodel

import com.dev.taxi_inqar.data.model.response.carbrands.CarModels

/** v1/car-model/index answers with the same car models as v1/car-model. */
typealias CarBrand = CarModels
