/*
 * Signs in a new teacher, opens settings and checks the theme choice. Picking the dark radio
 * button stores theme 2 and recreates the activity with settings still shown, the dark toolbar
 * colour and white radio labels. Then each label and its arrow icon must open the same screen, and
 * back must return to settings.
 */
package uz.simplex.classcom.ui.uiMain.menu

import android.graphics.drawable.ColorDrawable
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.*
import org.junit.Test
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.user.EditPasswordFragment
import uz.simplex.classcom.ui.uiMain.user.EditProfileFragment
import uz.simplex.classcom.ui.uiMain.user.ProfileFragment

class SettingsFragmentTest : MenuScreens() {

    @Test
    fun chosenThemeRecreatesInItsColoursAndEachLabelAndIconOpensItsScreen() {
        signInNewTeacher()
        launch()
        drawer(R.id.nav_settings)
        assertTrue(view<RadioButton>(R.id.rb_classic).isChecked)

        // The tap runs inside recreatedBy because picking a theme recreates the activity; the
        // assertions after it read the new activity.
        recreatedBy { tap(R.id.rb_dark) }
        assertEquals(2, CacheData.Statics.cacheData.appTheme)
        assertTrue(shownNow() is SettingsFragment)
        assertTrue(view<RadioButton>(R.id.rb_dark).isChecked)
        assertEquals(activity.getColor(R.color.dark_primary), (view<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.white), view<RadioButton>(R.id.rb_classic).currentTextColor)

        // Each pair is a tapped view and the fragment class it must show, one text and one icon
        // for each settings row.
        for ((id, screen) in listOf(R.id.tv_edit_profile to EditProfileFragment::class.java,
            R.id.icn_click to EditProfileFragment::class.java, R.id.tv_edit_password to EditPasswordFragment::class.java,
            R.id.icn_click_2 to EditPasswordFragment::class.java, R.id.tv_moderator to ProfileFragment::class.java,
            R.id.icn_click_3 to ProfileFragment::class.java)) {
            tap(id)
            assertTrue(screen.isInstance(shownNow()))
            back()
            assertTrue(shownNow() is SettingsFragment)
        }
    }
}
