/*
 * Builds a Click payment URL from the card type and login in its arguments and hands it to an
 * external app through an ACTION_VIEW intent. For login "abc" and card "humo", the result ends
 * "...transaction_param=abc&return_url=...&card_type=humo".
 */
package uz.simplex.classcom.ui.uiEnter.register

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import timber.log.Timber
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment

class UzClickFragment : BaseFragment() {

    override val layoutRes: Int get() = R.layout.click_layout
    private val webViewUrl ="https://my.click.uz/services/pay?amount=60000&merchant_id=YOUR_MERCHANT_ID&merchant_user_id=YOUR_MERCHANT_USER_ID&service_id=YOUR_SERVICE_ID&transaction_param="
    /**
     * The return_url value is already percent-encoded, so it stays a single query value.
     */
    private val webViewUrlEnd = "&return_url=http%3A%2F%2Fapp.example%2F&card_type="

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val card = arguments?.getString("paymentCard")
        val login = arguments?.getString("login")
        // A null login or card is formatted as the text "null".
        val url = String.format(webViewUrl+"%1\$s%2\$s%3\$s",login,webViewUrlEnd,card)
        Timber.d(url)
        // activity is null once the fragment is detached, and nothing is opened then.
        activity?.startActivity( Intent( Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private inner class MyWebViewClient: WebViewClient() { // Keeps every navigation inside the WebView

        /**
         * Loading the URL into the same view and returning true keeps navigation inside the
         * WebView; a null request with a non-null view throws.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            if (view != null) {
                if (request==null)
                    throw NullPointerException()

                view.loadUrl(request.url.toString())
            }

            return true
        }

        /**
         * Older overload for API levels below 24; a null url is loaded as an empty string.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null) {
                view.loadUrl(url ?:"")
            }
            return true
        }

    }
}
