/*
 * Starts a QR-only scan as soon as it is created, then handles the scanner's result. Decoded text
 * is passed to Uri.parse and opened with a VIEW intent. The activity finishes after a cancelled
 * scan, after a successful launch and after a failed launch, so this screen itself is never left
 * visible.
 */
package com.dev.taxi_inqar.ui.qr

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dev.taxi_inqar.util.Utils
import com.google.zxing.integration.android.IntentIntegrator

class QrCodeActivity : AppCompatActivity() {
    private var qrScan: IntentIntegrator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        qrScan = IntentIntegrator(this)
        qrScan?.setOrientationLocked(true)
        qrScan?.setBeepEnabled(false)
        qrScan?.setPrompt("Отсканируйте QR-код")
        // Shows the scan in CapturePortraitActivity instead of the library default; the
        // orientation lock set above applies there.
        qrScan?.setCaptureActivity(CapturePortraitActivity::class.java)
        qrScan?.setDesiredBarcodeFormats("QR_CODE")
        qrScan?.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns null when requestCode is not the integrator's own, which sends the result to the
        // else branch.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // A null contents value means the scan ended without a code, for example when the user
            // backed out.
            if (result.contents == null) {
                Utils.toastShort(applicationContext, "Ссылка не найдена")
                finish()
            } else {
                var url = result.contents.toString()
                Utils.toastShort(applicationContext, "Открываем меню")
                try {
                    // Uri.parse accepts any text. Scanned text that no app can open throws
                    // ActivityNotFoundException, which is caught below.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Utils.toastShort(applicationContext, "Ссылка не найдена")
                }
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
