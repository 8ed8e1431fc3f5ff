/*
 * Robolectric tests of the password change screen, opened from settings after a new teacher is
 * signed in. A change is proven by signing in through the app's API client with the new password.
 * A refusal is proven by the field errors and by the starting password still working. The third
 * test stops the server and waits for the error toast.
 */
package uz.simplex.classcom.ui.uiMain.user

import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.authenticateModels.AuthenticateModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.MenuScreens

class EditPasswordFragmentTest : MenuScreens() {

    /**
     * Calls authenticate through the app's client and blocks for the answer; any exception, a
     * refused login included, makes the result false.
     */
    private fun signsIn(login: String, password: String) = runCatching {
        ClassComClient.Static.getInstance().authenticateUser(AuthenticateModel(password, true, login)).blockingGet()
    }.isSuccess

    private fun save(first: String, second: String) {
        type(R.id.edit_login_text2, first)
        type(R.id.edit_password_text2, second)
        tap(R.id.button_edit2)
    }

    private fun error(id: Int) = view<TextView>(id).error?.toString()

    private fun open(): String {
        val login = signInNewTeacher()
        launch()
        drawer(R.id.nav_settings)
        tap(R.id.tv_edit_password)
        return login
    }

    @Test
    fun twoEqualPasswordsAreSentAndThenSignIn() {
        val login = open()
        save("fresh55", "fresh55")
        waitUntil("new password") { signsIn(login, "fresh55") }
    }

    @Test
    fun emptyShortAndUnequalPasswords() {
        val login = open()
        save("", "abc")
        assertEquals(str(R.string.msg), error(R.id.edit_login_text2))
        assertEquals(str(R.string.msg_password), error(R.id.edit_password_text2))
        // An unequal pair and a too-short pair follow; neither may reach the server, so after a
        // short wait the starting password must still sign in.
        save("other55", "other56")
        save("abc", "abc")
        Thread.sleep(300)
        waitUntil { true }
        assertTrue(signsIn(login, "secret1"))
    }

    @Test
    fun aFailedChangeIsToldToTheUser() {
        open()
        val port = server.port
        // With the server stopped the request fails, and the user must see the error toast; the
        // finally block brings the server back on the same port.
        server.stop()
        try {
            save("fresh55", "fresh55")
            waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == str(R.string.toast_error) }
        } finally {
            server.start(port)
        }
    }
}
