/*
 * Drives the password reset through the UI against accounts registered directly over the app's API
 * client. A phone number leads to the SMS screen, where the code the server recorded for that
 * phone is typed along with a new password entered twice. The result is checked by signing in both
 * over the API and through the login screen. Rejected input must leave the screen and the stored
 * password as they were, and a request in flight must survive the activity leaving and returning.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.widget.Button
import android.widget.EditText
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import uz.simplex.classcom.Api
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.authenticateModels.AuthenticateModel
import uz.simplex.classcom.models.retrofitModels.registerModels.AccountModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.MainActivity
import uz.simplex.classcom.ui.MenuActivity
import uz.simplex.classcom.ui.uiEnter.idle
import uz.simplex.classcom.ui.uiEnter.launchMain
import uz.simplex.classcom.ui.uiEnter.shown
import uz.simplex.classcom.ui.uiEnter.tap
import uz.simplex.classcom.ui.uiEnter.text
import uz.simplex.classcom.ui.uiEnter.type

class ForgotPasswordFragmentTest : AppTest() {

    private val api get() = ClassComClient.Static.getInstance()

    /** A new account in the stand-in with password "secret1"; the last one with this phone. */
    private fun register(phone: String): String {
        // Api.accounts is bumped on every call, so each registration gets its own login, such as
        // reset1 and then reset2.
        val login = "reset${++Api.accounts}"
        // blockingGet waits for the reply, so the account exists before the UI asks for a reset.
        api.registerUser(AccountModel(1, "", 32, "", "Ivan", "ru", "Petrov", login, "secret1", phone, 14, "")).blockingGet()
        return login
    }

    private fun signIn(login: String, password: String) =
        api.authenticateUser(AuthenticateModel(password, true, login)).blockingGet().idToken

    private fun openReset(): MainActivity = launchMain().apply {
        tap(R.id.enter)
        tap(R.id.forgotten_password)
    }

    @Test
    fun passwordIsResetBySmsCode() {
        val login = register("998711234567")
        val main = openReset()
        val phone = main.findViewById<EditText>(R.id.edt_phone_number)
        phone.setText("901234567")
        // The field formats nine digits behind the 998 prefix: 901234567 becomes 998 (90)
        // 123-45-67.
        assertEquals("998 (90) 123-45-67", phone.text.toString())
        // With the prefix, the digits 711234567 give 998711234567, the phone registered above.
        phone.setText("711234567")
        main.tap(R.id.btn_next)
        waitUntil("the SMS screen") { main.shown is CheckSmsForgetPasswordFragment }
        assertEquals(login, main.text(R.id.tv_ur_login))
        assertEquals("998711234567", main.text(R.id.tv_ur_phoneNumber))
        // Here et_login_text and et_password_text take the new password and its repeat.
        main.type(R.id.edt_sms_code, server.lastSmsCode("998711234567")!!)
        main.type(R.id.et_login_text, "fresh1")
        main.type(R.id.et_password_text, "fresh1")
        main.tap(R.id.btn_check)
        waitUntil("the login screen") { main.shown is LoginFragment }
        assertEquals(main.getString(R.string.toast), ShadowToast.getTextOfLatestToast())
        try {
            signIn(login, "secret1")
            throw AssertionError("the old password still signs in")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
        main.type(R.id.edit_login_text, login)
        main.type(R.id.edit_password_text, "fresh1")
        main.tap(R.id.button_enter)
        // peek leaves the intent in place, so the next line can still read it.
        waitUntil("the menu") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MenuActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun badPhoneCodeOrPasswordsChangeNothing() {
        val login = register("998712345678")
        val main = openReset()
        val phone = main.findViewById<EditText>(R.id.edt_phone_number)
        // Seven digits are too short: the field shows msg, the screen stays, and no SMS code is
        // stored for the phone.
        phone.setText("7123456")
        main.tap(R.id.btn_next)
        assertEquals(main.getString(R.string.msg), phone.error)
        assertTrue(main.shown is ForgotPasswordFragment)
        assertNull(server.lastSmsCode("998712345678"))

        // A well-formed phone not registered here: the reply brings the msg_forgot toast, and
        // btn_next is usable again.
        phone.setText("000000001")
        main.tap(R.id.btn_next)
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.msg_forgot) }
        assertTrue(main.shown is ForgotPasswordFragment && main.findViewById<Button>(R.id.btn_next).isEnabled)

        phone.setText("712345678")
        main.tap(R.id.btn_next)
        waitUntil("the SMS screen") { main.shown is CheckSmsForgetPasswordFragment }
        val code = server.lastSmsCode("998712345678")!!
        main.type(R.id.edt_sms_code, code)
        // A mismatched pair and an empty pair both mark both fields with msg.
        for ((password, again) in listOf("fresh1" to "fresh2", "" to "")) {
            main.type(R.id.et_login_text, password)
            main.type(R.id.et_password_text, again)
            main.tap(R.id.btn_check)
            assertEquals(main.getString(R.string.msg), main.findViewById<EditText>(R.id.et_login_text).error)
            assertEquals(main.getString(R.string.msg), main.findViewById<EditText>(R.id.et_password_text).error)
        }
        // Appending a digit makes the code wrong: toast_error is shown, btn_check is enabled
        // again, and the old password still signs in.
        main.type(R.id.edt_sms_code, code + "9")
        main.type(R.id.et_login_text, "fresh1")
        main.type(R.id.et_password_text, "fresh1")
        main.tap(R.id.btn_check)
        waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.toast_error) }
        assertTrue(main.shown is CheckSmsForgetPasswordFragment && main.findViewById<Button>(R.id.btn_check).isEnabled)
        assertTrue(signIn(login, "secret1")!!.isNotEmpty())
    }

    @Test
    fun aResetAskedForJustBeforeLeavingGoesOnOnReturn() {
        register("998713456789")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.get().tap(R.id.enter)
        main.get().tap(R.id.forgotten_password)
        main.get().findViewById<EditText>(R.id.edt_phone_number).setText("713456789")
        // The TestScheduler holds the reset request until triggerActions, so the activity can
        // leave and return before the reply lands.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            main.get().tap(R.id.btn_next)
            main.pause().stop().restart().resume()
            io.triggerActions()
        } finally {
            // reset restores the default schedulers, so later tests are not left on the held one.
            RxJavaPlugins.reset()
        }
        waitUntil("the SMS screen") { main.get().shown is CheckSmsForgetPasswordFragment }
    }
}
