/*
 * Tests sign-in from the login screen. Good credentials start MenuActivity and fill the cache,
 * empty fields are refused without a reply, and a wrong password leaves the user on the form. A
 * reply arriving after the activity was recreated or stopped must not crash. signInAnsweredAfter
 * holds the request on a TestScheduler, runs the lifecycle step, releases the reply and collects
 * any errors RxJava could not deliver.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.os.Bundle
import android.widget.Button
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MainActivity
import uz.simplex.classcom.ui.MenuActivity
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.idle
import uz.simplex.classcom.ui.uiEnter.launchMain
import uz.simplex.classcom.ui.uiEnter.shown
import uz.simplex.classcom.ui.uiEnter.tap
import uz.simplex.classcom.ui.uiEnter.type

class LoginFragmentTest : AppTest() {

    @Test
    fun registeredTeacherSignsIn() {
        val main = launchMain()
        main.tap(R.id.enter)
        main.type(R.id.edit_login_text, "teacher")
        main.type(R.id.edit_password_text, "teacher123")
        main.tap(R.id.button_enter)
        waitUntil("the menu") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MenuActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Opening the menu also finishes the entry activity.
        assertTrue(main.isFinishing)
        with(CacheData.Statics.cacheData) {
            assertTrue(isUserRegistered)
            assertEquals("teacher", userLogin)
            assertTrue(userToken.isNotEmpty())
        }
    }

    @Test
    fun emptyOrWrongCredentialsStayOnLogin() {
        val main = launchMain()
        main.tap(R.id.enter)
        val button = main.findViewById<Button>(R.id.button_enter)
        for ((login, password) in listOf("teacher" to "", "" to "teacher123")) {
            main.type(R.id.edit_login_text, login)
            main.type(R.id.edit_password_text, password)
            main.tap(R.id.button_enter)
            // The button keeps its normal label and stays enabled, showing that no sign-in started
            // for either empty field.
            assertTrue(button.isEnabled)
            assertEquals(main.getString(R.string.enter_text), button.text.toString())
        }
        // Waiting and idling gives any request that was sent time to answer, so a missing toast
        // means none was sent.
        Thread.sleep(300)
        idle()
        assertNull("nothing was sent", ShadowToast.getLatestToast())

        main.type(R.id.edit_login_text, "teacher")
        main.type(R.id.edit_password_text, "teacher12")
        main.tap(R.id.button_enter)
        waitUntil("the toast") { ShadowToast.getLatestToast() != null }
        assertEquals(main.getString(R.string.msg_login), ShadowToast.getTextOfLatestToast())
        assertTrue(main.shown is LoginFragment && button.isEnabled && !main.isFinishing)
        // A failed attempt must not mark the user as registered in the cache.
        assertFalse(CacheData.Statics.cacheData.isUserRegistered)

        main.tap(R.id.forgotten_password)
        assertTrue(main.shown is ForgotPasswordFragment)
    }

    @Test
    fun turningTheScreenWhileSigningInDoesNotCrash() {
        // recreate replaces the activity before the reply lands; main.get() is then the new one,
        // which must still show the login form.
        val main = signInAnsweredAfter { it.recreate() }
        assertTrue(main.get().shown is LoginFragment && main.get().findViewById<Button>(R.id.button_enter).isEnabled)
    }

    @Test
    fun leavingTheAppWhileSigningInStillOpensTheMenu() {
        // Saving state and stopping before the reply must still start the menu once the reply
        // arrives.
        val main = signInAnsweredAfter { it.pause().saveInstanceState(Bundle()).stop() }
        assertEquals(MenuActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
    }

    /** Signs the teacher in, runs [meanwhile] before the reply arrives, and checks that nothing crashed. */
    private fun signInAnsweredAfter(meanwhile: (ActivityController<MainActivity>) -> Unit): ActivityController<MainActivity> {
        val io = TestScheduler()
        val crashes = ArrayList<Throwable>()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // Errors that can no longer reach a subscriber go to this handler instead of the thread's
        // uncaught handler; the list must stay empty.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            main.get().tap(R.id.enter)
            main.get().type(R.id.edit_login_text, "teacher")
            main.get().type(R.id.edit_password_text, "teacher123")
            main.get().tap(R.id.button_enter)
            meanwhile(main)
            io.triggerActions()
            // The sleep and idle let the released reply and its main-thread callback finish before
            // crashes is checked.
            Thread.sleep(300)
            idle()
            assertEquals(listOf<Throwable>(), crashes)
            return main
        } finally {
            // Restoring the plugins keeps the held scheduler and error handler out of later tests.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun addNewPasswordBackLinkPopsIt() {
        val main = launchMain()
        main.tap(R.id.enter)
        // The fragment is pushed by hand over LoginFragment with a back stack entry, so the back
        // link has something to pop.
        main.supportFragmentManager.beginTransaction().replace(R.id.container, AddNewPasswordFragment())
            .addToBackStack(null).commit()
        idle()
        assertTrue(main.shown is AddNewPasswordFragment)
        main.tap(R.id.tv_back)
        assertTrue(main.shown is LoginFragment)
    }
}
