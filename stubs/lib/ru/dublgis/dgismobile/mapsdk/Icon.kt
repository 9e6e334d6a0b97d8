// Stand-in for the 2GIS map SDK's core: a marker icon read from an SVG file of the app's assets.
package ru.dublgis.dgismobile.mapsdk

import android.content.res.AssetManager

class Icon(val svg: String)

fun iconFromSvgAsset(assets: AssetManager, fileName: String): Icon =
    Icon(assets.open(fileName).bufferedReader().use { it.readText() })
