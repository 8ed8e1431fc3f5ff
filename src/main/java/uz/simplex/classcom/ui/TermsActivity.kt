/*
 * Shows the terms page in a WebView with JavaScript enabled, under a toolbar whose up arrow closes
 * the activity. A progress view appears when a page starts loading. The loadingFinished and
 * redirect flags keep it visible until a load that no other load replaced has finished.
 */
package uz.simplex.classcom.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_terms.*
import uz.simplex.classcom.R

class TermsActivity : AppCompatActivity() {
    /**
     * The flag starts as true, so a URL override before any page has started is not counted as a
     * redirect.
     */
    private var loadingFinished: Boolean = true
    private var redirect: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        setSupportActionBar(toolbar)
        // setSupportActionBar has just run, so supportActionBar is not null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setTitle(R.string.terms_title)

        web_terms.loadUrl("https://www.edu-portal.example/#/rules")
        web_terms.settings.javaScriptEnabled = true
        web_terms.settings.javaScriptCanOpenWindowsAutomatically = true
        //loadingFinished and redirect make sure the loader is hidden
        //only after the final page has finished loading
        web_terms.webViewClient = object : WebViewClient() {
            // A request that arrives before the previous load has finished counts as a redirect.
            // The URL is loaded here, and returning true stops the WebView from loading it again.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                // Example: a link opens while the first page is still loading, so redirect becomes
                // true. The interrupted page's onPageFinished then only clears the flag, and the
                // loader stays visible until the new page finishes.
                if (!loadingFinished) {
                    redirect = true
                }
                loadingFinished = false
                view.loadUrl(request.url.toString())
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadingFinished = false
                showLoading()
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!redirect) {
                    loadingFinished = true
                    hideLoading()
                } else {
                    redirect = false
                }
            }
        }
    }

    private fun showLoading() {
        progress_load.visibility = View.VISIBLE
    }
    private fun hideLoading() {
        progress_load.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up finishes the activity; the call still falls through to super, whose result is
            // returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
