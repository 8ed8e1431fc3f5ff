/*
 * Checks what MainActivity shows at launch. A fresh install gets the welcome fragment. A cached
 * signed-in flag hands off at once to MenuActivity. A launch with no active network raises the
 * internet toast yet still shows the welcome screen. The registration screen must also survive a
 * configuration change. Each test starts from the fresh state that AppTest sets up before it.
 */
package uz.simplex.classcom.ui

import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.enter.EnterFragment
import uz.simplex.classcom.ui.uiEnter.register.RegisterFragment
import uz.simplex.classcom.ui.uiEnter.register.shown
import uz.simplex.classcom.ui.uiEnter.register.tap

class MainActivityTest : AppTest() {

    @Test
    fun firstLaunchShowsWelcomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted work, so a fragment added by a later transaction is in place before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is EnterFragment)
        // A connected launch must raise no toast.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun signedInLaunchOpensMenuAndFinishes() {
        // Set before the activity is built, so its startup reads the flag.
        CacheData.Statics.cacheData.isUserRegistered = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Robolectric records the started intent instead of launching it; the target must be
        // MenuActivity.
        assertEquals(MenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // MainActivity finishes itself after handing off.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineLaunchShowsTheInternetToast() {
        val connectivity = ApplicationProvider.getApplicationContext<android.app.Application>()
            .getSystemService(ConnectivityManager::class.java)
        // With no active network, the launch must toast the internet message but still show the
        // welcome fragment.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.internet_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is EnterFragment)
    }

    @Test
    fun turningTheScreenKeepsTheRegistrationScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        main.get().tap(R.id.registration)
        // recreate destroys and rebuilds the activity as a rotation does; the restored screen must
        // be registration, not a new welcome screen.
        main.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.get().shown() is RegisterFragment)
    }
}
