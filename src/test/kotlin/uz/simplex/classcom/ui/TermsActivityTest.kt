/*
 * Opens the terms page from the registration screen and checks it end to end. The intent that
 * MainActivity started is fed into a new TermsActivity. The test then reads the action bar, drives
 * the WebView client's callbacks directly through its Robolectric shadow, and finally clicks the
 * toolbar's up button.
 */
package uz.simplex.classcom.ui

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiEnter.register.tap

class TermsActivityTest : AppTest() {

    @Test
    fun termsLinkShowsThePageWithItsLoaderAndUpCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles the main looper so the welcome screen's posted work finishes before the first tap.
        shadowOf(Looper.getMainLooper()).idle()
        main.tap(R.id.registration)
        main.tap(R.id.txt_term_of_use)
        // nextStartedActivity returns and removes the intent the terms link started, so
        // TermsActivity is built from exactly what the app sent.
        val terms = Robolectric.buildActivity(TermsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        val bar = terms.supportActionBar!!
        assertEquals(terms.getString(R.string.terms_title), bar.title)
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val web = terms.findViewById<WebView>(R.id.web_terms)
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("https://www.edu-portal.example/#/rules", url)
        val progress = terms.findViewById<View>(R.id.progress_load)
        // The shadow does not fire page callbacks by itself, so the test calls onPageStarted and
        // onPageFinished to watch the loader appear and then hide.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, progress.visibility)
        val link = "https://www.edu-portal.example/#/about"
        // A hand-built main-frame request with a user gesture acts as a tapped link; the client
        // must load it in the same WebView.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        })
        assertEquals("a tapped link opens", link, shadowOf(web).lastLoadedUrl)

        // The first ImageButton child of the toolbar is taken as the up arrow; clicking it must
        // finish the activity.
        val toolbar = terms.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(terms.isFinishing)
    }
}
