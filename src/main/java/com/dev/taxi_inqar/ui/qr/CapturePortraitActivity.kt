/*
 * Subclasses the ZXing capture screen unchanged so it can be named as the scanner activity.
 */
package com.dev.taxi_inqar.ui.qr

import com.journeyapps.barcodescanner.CaptureActivity

class CapturePortraitActivity : CaptureActivity()
