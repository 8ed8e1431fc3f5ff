/*
 * Exercises MenuActivity after a new teacher has signed in. It checks toolbar colours and icons
 * for each stored theme, the two home tabs and their pages, and the drawer header. The header is
 * filled from account and moderator data, with word order following the language. It also checks
 * every drawer destination with Back, the external links, sign-out, the consultants dialog, and
 * the user dialog with its days-left count. Theme and language are written into CacheData before
 * launch(), so the activity reads them when it is created. Tests that stop the server start it
 * again on the same port in finally blocks.
 */
package uz.simplex.classcom.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.enter.EnterFragment
import uz.simplex.classcom.ui.uiMain.ConsultantDialogFragment
import uz.simplex.classcom.ui.uiMain.conference.ConferenceFragment
import uz.simplex.classcom.ui.uiMain.menu.MenuTabLayoutFragment
import uz.simplex.classcom.ui.uiMain.menu.SettingsFragment
import uz.simplex.classcom.ui.uiMain.menu.SupportFragment
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.ElectronicResourcesFragment
import uz.simplex.classcom.ui.uiMain.menu.homePage.GraphFragment
import uz.simplex.classcom.ui.uiMain.menu.homePage.OrganizerFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.ThematicPlanFragment
import uz.simplex.classcom.ui.uiMain.testing.TestingFragment
import uz.simplex.classcom.ui.uiMain.training.TrainingFragment
import uz.simplex.classcom.ui.uiMain.user.InformationFragment

class MenuActivityTest : MenuScreens() {
    private val moderator = "Жасур Ташпулатов" // the seed's moderator of region 14, course Математика

    // null while Glide loads (it clears the view first)
    private fun resId(d: Drawable?) = d?.let { shadowOf(it).createdFromResId }
    /**
     * Expects the toolbar background to be a plain ColorDrawable; any other drawable makes the
     * cast throw.
     */
    private fun toolbarColour() = (view<Toolbar>(R.id.toolbar).background as ColorDrawable).color
    private fun colour(id: Int) = activity.getColor(id)

    @Test
    fun menuStartsInStoredThemeWithTabsAndModeratorHeader() {
        signInNewTeacher()
        launch()
        // With only the fresh-install theme, the classic colour and icons are expected.
        assertEquals(colour(R.color.classic_primary), toolbarColour())
        assertEquals(R.drawable.disdisidsid, resId(view<ImageView>(R.id.iconToolbar).drawable))
        assertEquals(R.drawable.ic_menu_white_24dp, resId(view<Toolbar>(R.id.toolbar).navigationIcon))
        val tabs = view<TabLayout>(R.id.menu_tabs)
        assertEquals(listOf(str(R.string.menu_tab_text_1), str(R.string.menu_tab_text_2)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Both home pages are children of the tab layout fragment, so they are looked up in its
        // child manager.
        val pages = (shownNow() as MenuTabLayoutFragment).childFragmentManager.fragments
        assertTrue(pages.any { it is GraphFragment } && pages.any { it is OrganizerFragment })
        // The header is filled asynchronously; the name must become the moderator's.
        waitUntil("header") { text(R.id.navigation_header_user_name) == moderator }
        // With the default language, the job label comes before the subject.
        assertEquals("${str(R.string.profil_job)} Математика", text(R.id.navigation_header_thing_text))
        // Waits for a loaded picture: the view is empty while Glide loads, and
        // R.drawable.moderator is what a failed moderator call leaves.
        waitUntil("picture") { resId(view<ImageView>(R.id.icn_user).drawable).let { it != null && it != R.drawable.moderator } }
    }

    @Test
    fun lightThemeTakesTheBlackMenuIconAndGlassItsOwnToolbarIcon() {
        signInNewTeacher()
        // The theme is read when the activity is created, so each theme gets its own launch()
        // after the cached value changes.
        CacheData.Statics.cacheData.appTheme = 4
        launch()
        assertEquals(colour(R.color.light_primary), toolbarColour())
        assertEquals(R.drawable.ic_menu_black_24dp, resId(view<Toolbar>(R.id.toolbar).navigationIcon))
        CacheData.Statics.cacheData.appTheme = 5
        launch()
        assertEquals(colour(R.color.glass_primary), toolbarColour())
        assertEquals(R.drawable.dsdsdsdsdsds, resId(view<ImageView>(R.id.iconToolbar).drawable))
    }

    @Test
    fun headerWordOrderFollowsLanguageAndFailedModeratorCallShowsPlaceholder() {
        signInNewTeacher()
        // With uz, the subject comes before the job label.
        CacheData.Statics.cacheData.language = "uz"
        launch()
        waitUntil("header") { text(R.id.navigation_header_thing_text) == "Математика ${str(R.string.profil_job)}" }

        // The account data arrives, then the moderator call finds the server down.
        val io = TestScheduler()
        // Network work on the io scheduler now runs only when triggerActions is called, which lets
        // the server be stopped between the account call and the moderator call.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val port = server.port
        try {
            launch()
            // The first trigger runs the account request, and settle applies its result on the
            // main looper.
            io.triggerActions(); settle()
            // Stopped before the second trigger, so the pending moderator request fails.
            server.stop()
            io.triggerActions(); settle()
            // The failure must leave the placeholder name and picture.
            assertEquals(str(R.string.menu_nav_header_name), text(R.id.navigation_header_user_name))
            assertEquals(R.drawable.moderator, resId(view<ImageView>(R.id.icn_user).drawable))
        } finally {
            // Restores the real schedulers and the server on its old port, since the base URL is
            // set once for the whole run.
            RxJavaPlugins.reset()
            server.start(port)
        }
    }

    @Test
    fun drawerOpensEachScreenAndBackReturnsHome() {
        signInNewTeacher()
        // Theme 3 is stored so that sign-out can be seen resetting it to 1 at the end.
        CacheData.Statics.cacheData.appTheme = 3
        launch()
        val screens = listOf(
            Triple(R.id.nav_conference, ConferenceFragment::class.java, R.string.conference),
            Triple(R.id.nav_training, TrainingFragment::class.java, R.string.training),
            Triple(R.id.nav_resources, ElectronicResourcesFragment::class.java, R.string.menu_resource),
            Triple(R.id.nav_support, SupportFragment::class.java, R.string.support),
            Triple(R.id.nav_testing, TestingFragment::class.java, R.string.testing),
            Triple(R.id.nav_settings, SettingsFragment::class.java, R.string.settings),
            Triple(R.id.nav_thematic_plan, ThematicPlanFragment::class.java, R.string.thematic_plan))
        // Each screen must open from the drawer with its own title, and Back must return to the
        // home tabs titled with the app name.
        for ((item, screen, name) in screens) {
            drawer(item)
            assertTrue(screen.isInstance(shownNow()))
            assertEquals(str(name), title())
            back()
            assertTrue(shownNow() is MenuTabLayoutFragment)
            assertEquals(str(R.string.app_name), title())
        }
        val pages = (shownNow() as MenuTabLayoutFragment).childFragmentManager.fragments
        // After all seven trips the graph page's view must still be attached, so returning home
        // brings the tab pages back.
        assertTrue(pages.first { it is GraphFragment }.requireView().isAttachedToWindow)
        // Reference and home are reached without Back: choosing home in the drawer must also
        // restore the tabs.
        drawer(R.id.nav_reference)
        assertTrue(shownNow() is InformationFragment)
        assertEquals(str(R.string.text_button_change_profil), title())
        drawer(R.id.nav_home)
        assertTrue(shownNow() is MenuTabLayoutFragment)
        assertEquals(str(R.string.app_name), title())

        // Takes the next recorded intent, which must be an ACTION_VIEW.
        fun opened(): Intent = shadowOf(activity).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }
        // The set holds 3 only if the three drawer links open three different URIs.
        assertEquals(3, listOf(R.id.nav_blog, R.id.nav_holiday, R.id.nav_feedback).map { drawer(it); opened().data }.toSet().size)
        // The social item's action view carries six buttons, each of which must open a different
        // URI.
        val social = view<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView!!
        assertEquals(6, listOf(R.id.blog, R.id.facebook, R.id.instagram, R.id.twitter, R.id.vcontact, R.id.telegram)
            .map { social.findViewById<View>(it).performClick(); opened().data }.toSet().size)

        // Sign-out must clear the signed-in flag, reset the theme to 1, start MainActivity and
        // finish this activity.
        drawer(R.id.nav_out_put)
        assertFalse(CacheData.Statics.cacheData.isUserRegistered)
        assertEquals(1, CacheData.Statics.cacheData.appTheme)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // A new MainActivity then shows the welcome screen, because the flag is cleared.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        assertTrue(next.supportFragmentManager.findFragmentById(R.id.container) is EnterFragment)
    }

    @Test
    fun toolbarOpensConsultantsAndUserDaysLeft() {
        signInNewTeacher()
        launch()
        // Waits for account data, which the user dialog below needs.
        waitUntil("account data") { text(R.id.navigation_header_user_name) == moderator }
        // clickMenuItem fires the toolbar's options item as a tap would.
        shadowOf(activity).clickMenuItem(R.id.consl)
        settle()
        // The consultants dialog is found by its tag, and its list is expected to hold 14 rows.
        val consultants = activity.supportFragmentManager.findFragmentByTag("alertDialog") as ConsultantDialogFragment
        assertEquals(14, consultants.requireView().findViewById<RecyclerView>(R.id.list_const).adapter!!.itemCount)
        consultants.dismiss()

        shadowOf(activity).clickMenuItem(R.id.user)
        settle()
        // The expected creation date is read back from the server, so it matches whatever was
        // stored at registration.
        val created = ClassComClient.Static.getInstance().getAccountData().blockingGet().createdDate!!
        val today = LocalDate.now()
        // The end is the coming 30 June: from a day in months 7 to 12 it falls next year,
        // otherwise this year.
        val end = LocalDate.of(if (today.monthValue > 6) today.year + 1 else today.year, 6, 30)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith("Ivan Petrov"))
        assertTrue(message, message.contains("${str(R.string.text_user)} $created"))
        // DAYS.between counts whole days from today, so one day before the end it gives 1 and on
        // the end day itself it gives 0.
        assertTrue(message, message.contains(
            "${str(R.string.sub_text_user)} ${ChronoUnit.DAYS.between(today, end)} ${str(R.string.day_text_user)}"))
    }

    @Test
    fun userItemWithoutAccountDataSaysSoAndAsksAgain() {
        signInNewTeacher()
        val port = server.port
        // Stopped before launch, so the account request fails.
        server.stop()
        try {
            launch()
            settle()
            shadowOf(activity).clickMenuItem(R.id.user)
            // Without account data, the user item toasts the internet message instead of opening a
            // dialog.
            assertEquals(str(R.string.internet_msg), ShadowToast.getTextOfLatestToast())
        } finally {
            server.start(port)
        }
        // With the server back, this tap is expected to request account data again, and the header
        // wait below sees the result.
        shadowOf(activity).clickMenuItem(R.id.user)
        waitUntil("account data") { text(R.id.navigation_header_user_name) == moderator }
        // A third tap now finds the data and opens the dialog.
        shadowOf(activity).clickMenuItem(R.id.user)
        settle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(message, message.startsWith("Ivan Petrov"))
    }
}
