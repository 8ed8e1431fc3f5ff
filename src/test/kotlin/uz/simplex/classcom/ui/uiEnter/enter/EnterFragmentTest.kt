/*
 * Tests the welcome screen: the language spinner switching the flag and every label and keeping
 * the choice across a relaunch, the consultants drop-down on the welcome, login and reset screens
 * along with how Back treats it, and the social icons. Labels are checked by resolving the same
 * string ids in the target locale and comparing them with what the views show.
 */
package uz.simplex.classcom.ui.uiEnter.enter

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MainActivity
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.idle
import uz.simplex.classcom.ui.uiEnter.launchMain
import uz.simplex.classcom.ui.uiEnter.login.LoginFragment
import uz.simplex.classcom.ui.uiEnter.shown
import uz.simplex.classcom.ui.uiEnter.tap
import uz.simplex.classcom.ui.uiEnter.text

class EnterFragmentTest : AppTest() {

    /**
     * texts and strings pair up by index, so the view at each position must show the string at the
     * same position.
     */
    private val texts = listOf(R.id.txt_sub, R.id.txt_description, R.id.registration, R.id.enter, R.id.tv_cons, R.id.tv_text)
    private val strings = listOf(R.string.classcom_header_text, R.string.classcom_sub_text, R.string.registration_text,
        R.string.enter_text, R.string.text_const, R.string.text_consultant)

    private fun inLanguage(language: String, main: MainActivity) = strings.map {
        // A configuration context resolves each id in the given locale without changing the
        // activity's own resources.
        main.createConfigurationContext(Configuration().apply { setLocale(Locale(language)) }).getString(it)
    }

    /**
     * createdFromResId is the resource the image's drawable was loaded from, which tells one flag
     * or arrow from another.
     */
    private fun MainActivity.drawable(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun languageIsSwitchedShownAndKept() {
        val main = launchMain()
        // Position 1 is Uzbek and position 0 is Russian, as the assertions below check.
        main.findViewById<Spinner>(R.id.sp_language_2).setSelection(1)
        idle()
        assertEquals(R.drawable.uzbekistan, main.drawable(R.id.iv_flag))
        assertEquals("Xush kelibsiz!", main.text(R.id.txt_sub))
        assertEquals(inLanguage("uz", main), texts.map { main.text(it) })
        assertEquals("uz", CacheData.Statics.cacheData.language)

        // With the qualifiers reset to English, the spinner position and labels of the second
        // launch must come from the cached language.
        RuntimeEnvironment.setQualifiers("en") // a new process starts in the system's language
        val next = launchMain()
        val spinner = next.findViewById<Spinner>(R.id.sp_language_2)
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals(R.drawable.uzbekistan, next.drawable(R.id.iv_flag))
        assertEquals(inLanguage("uz", next), texts.map { next.text(it) })
        // the spinner's first callback reselects the current language: nothing is reloaded
        assertNull(next.findViewById<RecyclerView>(R.id.list_const).adapter)
        spinner.setSelection(0)
        idle()
        assertEquals(R.drawable.iv_flag_russian, next.drawable(R.id.iv_flag))
        assertEquals("Добро пожаловать!", next.text(R.id.txt_sub))
        assertEquals(inLanguage("ru", next), texts.map { next.text(it) })
        assertEquals("ru", CacheData.Statics.cacheData.language)
    }

    @Test
    fun consultantsOnWelcomeLoginAndResetScreens() {
        val main = launchMain()
        // The third row's nickname expected on the login screen differs from the one on the
        // welcome and reset screens.
        checkConsultants(main, R.id.el_const_list, "consultant_c")
        main.tap(R.id.enter)
        checkConsultants(main, R.id.el_const_list_login, "consultant_three")
        main.tap(R.id.forgotten_password)
        checkConsultants(main, R.id.el_const_list_login, "consultant_c")
        // Back pops the reset screen, then the login screen, and on the welcome screen finishes
        // the activity.
        main.onBackPressed()
        idle()
        assertTrue(main.shown is LoginFragment)
        main.onBackPressed()
        idle()
        assertTrue(main.shown is EnterFragment)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    private fun checkConsultants(main: MainActivity, layoutId: Int, nicknameOfRow3: String) {
        val layout = main.findViewById<View>(layoutId)
        val list = main.findViewById<RecyclerView>(R.id.list_const)
        // Each of the three views toggles the list: the first tap opens it with the up arrow and
        // all 14 rows laid out, and the second tap closes it.
        for (view in listOf(R.id.tv_cons, R.id.ic_cons, R.id.ic_drop_down)) {
            main.tap(view)
            assertTrue(layout.isShown)
            assertEquals(R.drawable.ic_baseline_arrow_drop_up_24, main.drawable(R.id.ic_drop_down))
            assertEquals(14, list.childCount)
            main.tap(view)
            assertFalse(layout.isShown)
            assertEquals(R.drawable.ic_baseline_arrow_drop_down_24, main.drawable(R.id.ic_drop_down))
        }
        main.tap(R.id.tv_cons)
        // Child 2 is the third row, since all 14 rows are laid out as children.
        val row = list.getChildAt(2)
        assertEquals(main.getString(R.string.text_buxara), row.findViewById<TextView>(R.id.tv_area).text)
        assertEquals(main.getString(R.string.name3), row.findViewById<TextView>(R.id.tv_const_name).text)
        // Tapping a row opens a view intent for that consultant's chat link and collapses the
        // list.
        row.performClick()
        assertEquals("http://telegram.me/$nicknameOfRow3", shadowOf(main).nextStartedActivity.dataString)
        assertFalse(layout.isShown)
        main.tap(R.id.ic_cons)
        val screen = main.shown
        // With the list open, Back only closes it: the same fragment stays shown and the activity
        // keeps running.
        main.onBackPressed()
        idle()
        assertFalse(layout.isShown)
        assertTrue(main.shown === screen && !main.isFinishing)
    }

    @Test
    fun socialIconsOpenTheirOwnPages() {
        val main = launchMain()
        // The icons are tapped in this order and each started intent is taken as it comes, so the
        // i-th address belongs to the i-th icon.
        val pages = listOf(R.id.blog, R.id.facebook, R.id.instagram, R.id.twitter, R.id.vcontact, R.id.telegram).map {
            main.tap(it)
            shadowOf(main).nextStartedActivity.dataString
        }
        assertEquals(listOf("http://blog.example", "https://www.facebook.com/example-page",
            "https://instagram.com/example.page", "https://twitter.com/example_page", "https://vk.com/example_club",
            "http://telegram.me/example_channel"), pages)
    }
}
