/*
 * Lets the user pick a payment method: the two card buttons open UzClickFragment with a card type
 * and the login read from the "paymentLogin" argument, and the third starts the Paycom
 * PaymentActivity for a fixed amount. Both card buttons share the single Bundle and
 * UzClickFragment instance built in onViewCreated, so each tap overwrites "paymentCard" and
 * "login" before the fragment is shown. The Paycom outcome comes back through onActivityResult and
 * is reported with a toast.
 */
package uz.simplex.classcom.ui.uiEnter.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import uz.paycom.payment.PaymentActivity
import uz.simplex.classcom.R
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

/**
 * Extra keys of the payment screen; paycomPayment writes ID, LANG and AMOUNT.
 */
private const val EXTRA_ID = "ID"

private const val EXTRA_RESULT = "RESULT"

private const val EXTRA_SAVE = "SAVE"

private const val EXTRA_LANG = "LANG"

private const val EXTRA_AMOUNT = "AMOUNT"

class SelectPaymentFragment : BaseFragment() {

    override val layoutRes: Int get() = R.layout.payment_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uzClick = UzClickFragment()
        val bundle = Bundle()
        // Null when the fragment has no arguments or lacks the key; it is then stored in the
        // bundle as null.
        val login = arguments?.getString("paymentLogin")

        view.findViewById<AppCompatButton>(R.id.btn_uzcard).setOnClickListener {
           bundle.putString("paymentCard","uzcard")
            bundle.putString("login",login)
            uzClick.arguments = bundle
            // fragmentManager is null while the fragment is detached, and the tap then does
            // nothing.
            fragmentManager?.let { manager -> replaceFragment(manager, R.id.container, uzClick,true) }
        }

        view.findViewById<AppCompatButton>(R.id.btn_humo).setOnClickListener {
            bundle.putString("paymentCard","humo")
            bundle.putString("login",login)
            uzClick.arguments = bundle
            fragmentManager?.let { manager -> replaceFragment(manager, R.id.container, uzClick,true) }
                                  }

        view.findViewById<AppCompatButton>(R.id.btn_payme).setOnClickListener {
            paycomPayment()
        }
    }

    /**
     * Puts the merchant id, the amount as a Double (60000.0) and a language into an explicit
     * intent and starts it with request code 0; the result arrives in onActivityResult.
     */
    private fun paycomPayment() {
        val merchantId = "YOUR_PAYCOM_MERCHANT_ID"
        val payment = "60000".toDouble()
        val intent = Intent(requireContext(), PaymentActivity::class.java)
        intent.putExtra(EXTRA_ID, merchantId)
        intent.putExtra(EXTRA_AMOUNT, payment)
        // Sends "RU" only when the persisted locale equals "ru"; any other value, null included,
        // sends "UZ".
        intent.putExtra(
                EXTRA_LANG,
                if (LocaleHelper.getPersistedData() == "ru") "RU" else "UZ")
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, and result codes other than RESULT_OK and
        // RESULT_CANCELED show no toast.
        when {
            resultCode == Activity.RESULT_OK -> {
                Toast.makeText(requireContext(), "Succsess", Toast.LENGTH_SHORT).show()
            }
            resultCode == Activity.RESULT_CANCELED -> {
                Toast.makeText(requireContext(), "Succsess!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
