/*
 * Shows a web page in a WebView under a custom toolbar, with a spinner in place of the page while
 * each page loads. The WebViewClient keeps http and https links inside the WebView. It hands tel:,
 * whatsapp: and mailto: links to other apps through ACTION_VIEW, and shows a toast when no app
 * takes them. Each step looks up the same R.id.webView again, and the client is attached before
 * loadUrl so that the first page already drives the spinner. The back key walks back through the
 * WebView history before leaving the screen, and the toolbar arrow finishes the activity.
 */
package com.dev.taxi_inqar.ui.moneyhelp

import android.content.ActivityNotFoundException
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.localemanager.WebViewLocaleHelper

class MoneyHelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_help)
        // Captured by the WebViewClient below, which shows or hides it opposite the WebView on
        // every page start and finish.
        val progressBar1 = findViewById<ProgressBar>(R.id.progressBar1)

        // Runs before any page is loaded into the WebView.
        WebViewLocaleHelper(this).implementWorkaround()

        setSupportActionBar(findViewById<View>(R.id.toolbarOwn) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setDisplayShowHomeEnabled(false)

        findViewById<Toolbar>(R.id.toolbarOwn)?.setTitle("Онлайн займы")
        findViewById<Toolbar>(R.id.toolbarOwn)?.setNavigationIcon(R.drawable.ic_arrow_back)
        // A cached copy is used only while it is still valid; otherwise the page is fetched from
        // the network.
        findViewById<WebView>(R.id.webView)?.settings?.cacheMode = WebSettings.LOAD_DEFAULT

        // If setting up hardware rendering throws, the exception is ignored and setup goes on
        // without it.
        try {
            findViewById<WebView>(R.id.webView)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        } catch (e: Exception) {
        }
        // Set before loadUrl so that the first page already runs with scripts enabled.
        findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            // Paired with onPageFinished: from each page start to its finish, redirects included,
            // the WebView stays hidden and only the spinner is visible.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                view.visibility = View.INVISIBLE
                progressBar1.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.visibility = View.VISIBLE
                progressBar1.visibility = View.INVISIBLE
            }

            // Returning false lets the WebView load the URL itself, and returning true means the
            // app has handled it; for example, an https link returns false and loads in place,
            // while a tel: link goes to a dialer app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Обработка урлов

                if (URLUtil.isNetworkUrl(url)) return false

                // This branch catches any Exception from starting the activity, while the whatsapp
                // and mailto branch catches only ActivityNotFoundException.
                if (url!!.startsWith("tel:") ) {
                    try{
                        val callIntent = Intent( Intent.ACTION_VIEW )
                        callIntent.data = Uri.parse( url )
                        startActivity( callIntent )
                    }catch ( e: Exception ){
                        Toast.makeText( this@MoneyHelpActivity, getString(R.string.not_found_app), Toast.LENGTH_SHORT ).show()
                    }

                    return true
                } else if (url.startsWith("whatsapp:") || url.startsWith("mailto:") ) {
                    try{
                        val callIntent = Intent( Intent.ACTION_VIEW )
                        callIntent.data = Uri.parse( url )
                        startActivity( callIntent )
                    }catch ( e: ActivityNotFoundException){
                        Toast.makeText( this@MoneyHelpActivity, getString(R.string.not_found_app), Toast.LENGTH_SHORT ).show()
                    }

                }
                // Any other non-network scheme also returns true, so the WebView never tries to
                // load it.
                return true
            }
        }
        // Called last, after the settings and the client are in place.
        findViewById<WebView>(R.id.webView)?.loadUrl( "https://moneyhelp.kz/" )
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Only on API 21 through 24: the night bits of uiMode are cleared, which leaves night mode
        // undefined; for example, 0x21 (normal type, night yes) becomes 0x01.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.N >= Build.VERSION.SDK_INT) overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        super.applyOverrideConfiguration(overrideConfiguration)
    }


    override fun onBackPressed() {

        // A null WebView makes the comparison false, so the default back handling runs.
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webView)?.goBack()
        } else {
            super.onBackPressed() //Если назад в webView нельзя вернуться, то сработает привычное событие.
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item is handled; after finish(), the result of super is still returned.
        when (item.itemId) {
            android.R.id.home //Кнопка назад (назад в Activity)
            -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
