/*
 * Registers a new login and drives the payment choice screen. Each card button must start an
 * activity whose URL carries that login and ends with the card type. The Payme button must start
 * PaymentActivity for a result, and that activity's answer must come back as a toast.
 */
package uz.simplex.classcom.ui.uiEnter.register

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.paycom.payment.PaymentActivity
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R

class SelectPaymentFragmentTest : AppTest() {

    @Test
    fun cardsOpenClickForTheLoginAndPaymeAnswersUnpaid() {
        val activity = register("ivanpay")
        for ((button, card) in listOf(R.id.btn_uzcard to "uzcard", R.id.btn_humo to "humo")) {
            activity.tap(button)
            // nextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the intent its own button started.
            val url = shadowOf(activity).nextStartedActivity.dataString!!
            assertTrue(url, url.startsWith("https://my.click.uz/services/pay?") && "transaction_param=ivanpay&" in url)
            assertTrue(url, url.endsWith("&card_type=$card"))
            activity.supportFragmentManager.popBackStackImmediate()
        }

        activity.tap(R.id.btn_payme)
        val payme = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaymentActivity::class.java.name, payme.component!!.className)
        assertEquals("YOUR_PAYCOM_MERCHANT_ID", payme.getStringExtra("ID"))
        assertEquals(60000.0, payme.getDoubleExtra("AMOUNT", 0.0), 0.0)
        assertEquals("RU", payme.getStringExtra("LANG"))
        // The real PaymentActivity runs on the same intent, and the result code and data it sets
        // are handed back to the fragment.
        val billing = shadowOf(Robolectric.buildActivity(PaymentActivity::class.java, payme).setup().get())
        shadowOf(activity).receiveResult(payme, billing.resultCode, billing.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Succsess!", ShadowToast.getTextOfLatestToast())
    }
}
