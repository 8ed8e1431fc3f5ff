// Stand-in for the payment provider's billing screen (a billing service is not rebuilt here): it
// always answers unpaid, finishing with RESULT_CANCELED.
package uz.paycom.payment

import android.app.Activity
import android.os.Bundle

class PaymentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
