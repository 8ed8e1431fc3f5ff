/*
 * Hosts the app's main screen after sign-in: a themed toolbar, a navigation drawer and a fragment
 * container whose content the drawer items swap. onCreate applies the cached theme and locale,
 * then fetches account data; its success fetches moderator data, which fills the drawer header.
 * The account's created date feeds the user dialog, which counts the days from now to the next
 * June 30. All network calls go through one CompositeDisposable that is cleared in onDestroy.
 * Theme and font changes arrive through listener callbacks: a theme change recreates the activity,
 * and a font change is passed on to the hosted fragments.
 */
package uz.simplex.classcom.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlin.math.ceil

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.common.SetAppThemeBtnClickListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.ConsultantDialogFragment
import uz.simplex.classcom.ui.uiMain.conference.ConferenceFragment
import uz.simplex.classcom.ui.uiMain.menu.MenuTabLayoutFragment
import uz.simplex.classcom.ui.uiMain.menu.SettingsFragment
import uz.simplex.classcom.ui.uiMain.menu.SupportFragment
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.ElectronicResourcesFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.ThematicPlanFragment
import uz.simplex.classcom.ui.uiMain.testing.TestingFragment
import uz.simplex.classcom.ui.uiMain.training.TrainingFragment
import uz.simplex.classcom.ui.uiMain.user.InformationFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

class MenuActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    SetAppThemeBtnClickListener, OnFontChangedListener {
    companion object {
        private var TAG = "MenuActivity"
        fun getTAG(): String {
            return TAG
        }
    }

    private lateinit var classComInterface: ClassComInterface
    /**
     * Null until the first user dialog is shown, then recomputed on every later showing rather
     * than reused.
     */
    private var endTime: Long? = null

    /**
     * These are the codes stored in CacheData's appTheme and matched by setAppTheme.
     */
    private val CLASSICTHEME = 1
    private val LIGHTTHEME = 4
    private val GLASSTHEME = 5

    /**
     * These three fields are written only by the success branch of getAccountData, so they keep
     * their empty defaults until a request succeeds.
     */
    private var userName: String? = ""
    private var userSurName: String? = ""
    private var createdDate = ""

    private val cd = CompositeDisposable()

    /**
     * Captured once when the activity object is built; every fragment replacement and the
     * home-screen cleanup go through this same manager.
     */
    private val manager = supportFragmentManager

    /**
     * recreate runs onCreate again, which reads appTheme from CacheData, so a theme stored there
     * before this callback takes effect on the rebuilt screen.
     */
    override fun appClickBtn() {
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView so the layout is inflated with the
        // chosen style.
        setAppTheme(CacheData.Statics.cacheData.appTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        LocaleHelper.setLocale(this, LocaleHelper.getPersistedData())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        // Must be assigned before getAccountData on the next line, which uses it at once.
        classComInterface = ClassComClient.Static.getInstance()

        getAccountData()

        // Glass and classic themes swap the toolbar icon, and classic also turns the title white;
        // the light theme gets a black menu icon and every other theme a white one.
        if(CacheData.Statics.cacheData.appTheme == GLASSTHEME){
            findViewById<ImageView>(R.id.iconToolbar).setImageResource(R.drawable.dsdsdsdsdsds)
        }
        if(CacheData.Statics.cacheData.appTheme == CLASSICTHEME){
            findViewById<TextView>(R.id.app_menu_title).setTextColor(resources.getColor(R.color.white))
            findViewById<ImageView>(R.id.iconToolbar).setImageResource(R.drawable.disdisidsid)
        }
        if(CacheData.Statics.cacheData.appTheme == LIGHTTHEME){
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu_black_24dp)
        }
        else{
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_menu_white_24dp)
        }

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Only on first creation: after recreate or a configuration change the fragment manager
        // restores the fragments it already had, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            manager.replaceFragment(R.id.menu_container, MenuTabLayoutFragment())
        }

        // Each social icon sits inside the action view of the nav_social_media drawer item and
        // opens its link in an external viewer through ACTION_VIEW.
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.blog).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://blog.example")))
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.facebook).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://facebook.example/page")))
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.instagram).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://instagram.example/page")))
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.twitter).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://twitter.example/page")))
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.vcontact).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://vk.example/page")))
        }

        findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_social_media).actionView.findViewById<ImageView>(R.id.telegram).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://telegram.example/page")))
        }
    }

    /**
     * Codes 2 and 3 have no named constant; any other value calls no setTheme, so the theme
     * declared for the activity stays in effect.
     */
    private fun setAppTheme(appTheme: Int) {
        when (appTheme) {
            CLASSICTHEME -> setTheme(R.style.AppTheme_classic)
            GLASSTHEME -> setTheme(R.style.AppTheme_glass)
            LIGHTTHEME -> setTheme(R.style.AppTheme_light)
            3 -> setTheme(R.style.AppTheme_sea)
            2 -> setTheme(R.style.AppTheme_dark)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        return true
    }

    /**
     * Both handled items still fall through to the superclass result; any other item is passed to
     * it untouched.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.consl-> {
                createConsultantDialog()
            }
            R.id.user -> createUserDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createUserDialog() {
        val day = resources.getString(R.string.text_user)
        val daySub = resources.getString(R.string.sub_text_user)
        val dayToday = resources.getString(R.string.day_text_user)
        val createdCalendar: Calendar = Calendar.getInstance()
        // createdDate must begin with "yyyy-MM-dd". Year, month and day are read from characters
        // 0–4, 5–7 and 8–10. Until getAccountData succeeds it is empty: the user is told and the
        // account data is asked for again.
        if (createdDate.isEmpty()) {
            Toast.makeText(this, R.string.internet_msg, Toast.LENGTH_SHORT).show()
            getAccountData()
            return
        }
        val createdYear = createdDate.substring(0, 4).toInt()
        val createdMonth = createdDate.substring(5, 7).toInt()
        val createdDay = createdDate.substring(8, 10).toInt()

        // End date is June 30 (month index 5)
        endTime = if (createdMonth > 6) {
            getLongAsDate(createdYear + 1, 5, 30)
        } else {
            getLongAsDate(createdYear, 5, 30)

        }
        // The subtraction is taken from the current time, not from the created date; the non-null
        // assertion holds because endTime was assigned just above.
        val timeLeft = endTime!! - createdCalendar.timeInMillis
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.user)
        // Whole days left, rounded up, so June 30 itself gives 0.
        builder.setMessage("$userName $userSurName \n \n$day $createdDate \n \n$daySub ${ceil(timeLeft / 86_400_000.0).toInt()} $dayToday")
        builder.setNegativeButton(resources.getString(R.string.cancel)) { _, _ -> builder.setCancelable(true) }
        builder.show()
    }

    private fun createConsultantDialog() {
        ConsultantDialogFragment().show(supportFragmentManager, "alertDialog")
    }

    /**
     * An open drawer takes the back press first, so the back stack and activity exit are reached
     * only when it is closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every branch except the home, link and logout items replaces the container with back-stack
     * entry enabled and updates the toolbar title.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_home -> {
                // Home first removes every fragment in one transaction, so earlier screens do not
                // linger under the tab layout, and then replaces the container without a
                // back-stack entry.
                val transaction = manager.beginTransaction()
                for (fragment in manager.fragments) {
                    transaction.remove(fragment)
                }
                transaction.commit()
                createFragment(MenuTabLayoutFragment(), R.string.app_name)
            }
            R.id.nav_conference -> {
                createFragment(ConferenceFragment(), R.string.conference, true)
            }
            R.id.nav_training -> {
                createFragment(TrainingFragment(), R.string.training, true)
            }
            R.id.nav_resources -> {
                createFragment(ElectronicResourcesFragment(), R.string.menu_resource, true)
            }
            R.id.nav_support -> {
                createFragment(SupportFragment(), R.string.support, true)
            }
            R.id.nav_blog -> {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://blog.example")))
            }
            R.id.nav_testing -> {
                createFragment(TestingFragment(), R.string.testing, true)
            }
            R.id.nav_settings -> {
                createFragment(SettingsFragment(), R.string.settings, true)
            }
            R.id.nav_reference -> {
                createFragment(InformationFragment(), R.string.text_button_change_profil, true)
            }
            R.id.nav_holiday -> {
                openBrowser()
            }
            R.id.nav_feedback -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("http://play.google.com/store/apps/details?id=uz.simplex.classcom")
                startActivity(intent)
            }
            R.id.nav_thematic_plan ->{
                createFragment(ThematicPlanFragment(), R.string.thematic_plan, true)
            }
            // Logout clears the registration flag and resets the stored theme to classic before
            // starting MainActivity, and then finishes this activity so back does not return here.
            R.id.nav_out_put -> {
                CacheData.Statics.cacheData.isUserRegistered = false
                CacheData.Statics.cacheData.appTheme = CLASSICTHEME
                setAppTheme(CLASSICTHEME)
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        // Runs for every item, including unmatched ones, and the method always reports the item as
        // handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    private fun openBrowser() {
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://blog.example/p/blog-page_28.html?m=1"))
        startActivity(intent)
    }

    /**
     * isAddBackStack defaults to false; only the home item relies on that default, and every other
     * caller passes true.
     */
    private fun createFragment(f: Fragment, title: Int, isAddBackStack: Boolean = false) {
        Timber.d("createFragment $f")
        manager.replaceFragment(R.id.menu_container, f, isAddBackStack)
        findViewById<TextView>(R.id.app_menu_title).setText(title)
    }

    /**
     * The request runs on the IO scheduler, and its result is delivered on the main thread, which
     * the view updates require.
     */
    private fun getModeratorData() {
        cd.add(classComInterface.getModeratorData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Glide.with(this).load(it?.imageUrl).into(findViewById<CircleImageView>(R.id.icn_user))
                findViewById<TextView>(R.id.navigation_header_user_name).text = "${it?.firstName} ${it?.lastName}"
                // Word order depends on the cached language: for "ru" the job label comes before
                // the course name, otherwise after it.
                if (CacheData.Statics.cacheData.language == "ru") {
                    findViewById<TextView>(R.id.navigation_header_thing_text).text = "${resources.getString(R.string.profil_job)} ${it?.courseName}"
                } else {
                    findViewById<TextView>(R.id.navigation_header_thing_text).text = "${it?.courseName} ${resources.getString(R.string.profil_job)}"
                }
            }) {
                // On any error the header avatar falls back to the bundled moderator drawable, and
                // the name and course texts are left as they were.
                findViewById<CircleImageView>(R.id.icn_user).setImageDrawable(resources.getDrawable(R.drawable.moderator))
            })
    }

    /**
     * Called from onCreate and again from createUserDialog while createdDate is still empty; each
     * call adds a new subscription to cd.
     */
    private fun getAccountData() {
        cd.add(classComInterface.getAccountData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ accountModel ->
                userName = accountModel.firstName
                userSurName = accountModel.lastName
                // A null createdDate throws here. The error handler then takes over, and
                // getModeratorData is never reached.
                createdDate = accountModel.createdDate!!
                getModeratorData()
            }) { e -> e.toString() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes every pending request, so no callback touches the views of a destroyed
        // activity.
        cd.clear()
    }

    /**
     * clear() zeroes all fields first, so the result is midnight at the start of that day in the
     * default time zone; month is zero-based, so getLongAsDate(Y, 5, 30) is midnight of June 30 of
     * year Y.
     */
    private fun getLongAsDate(year: Int, month: Int, date: Int): Long {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(Calendar.DATE, date)
        cal.set(Calendar.MONTH, month)
        cal[Calendar.YEAR] = year
        return cal.timeInMillis
    }

    /**
     * Only top-level fragments from supportFragmentManager are visited; child fragments nested
     * inside them are reached only if their parent forwards the call.
     */
    override fun onFontChanged(font: Float) {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment.isAdded) {
                if (fragment is OnFontChangedListener) {
                    fragment.onFontChanged(font)
                }
            }
        }
    }
}
