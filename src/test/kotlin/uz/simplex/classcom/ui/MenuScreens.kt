package uz.simplex.classcom.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R

/** MenuActivity driven as a user drives it: drawer items, taps, typing, list rows, Back. */
abstract class MenuScreens : AppTest() {
    lateinit var controller: ActivityController<MenuActivity>
    val activity: MenuActivity get() = controller.get()

    fun launch(): MenuActivity {
        controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        return activity
    }

    /** A new teacher of course [courseId], signed in, in the menu. */
    fun launchMenu(courseId: Int = 1): MenuActivity {
        signInNewTeacher(courseId)
        return launch()
    }

    /** Lets posted work and the next frames run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    fun text(id: Int) = view<TextView>(id).text.toString()
    fun type(id: Int, s: String) = view<TextView>(id).setText(s)
    fun tap(id: Int) { view<View>(id).performClick(); settle() }
    fun drawer(id: Int) { view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0); settle() }
    @Suppress("DEPRECATION")
    fun back() { activity.onBackPressed(); settle() }
    fun title() = text(R.id.app_menu_title)
    fun str(id: Int): String = activity.getString(id)
    fun shownNow(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.menu_container)

    /** The screen shown in the menu container, once it is of type T. */
    inline fun <reified T : Fragment> shown(): T {
        waitUntil("${T::class.simpleName}") { shownNow() is T }
        return shownNow() as T
    }

    /** The list of the shown screen once it holds [count] rows. */
    fun list(id: Int, count: Int): RecyclerView {
        val list = view<RecyclerView>(id)
        waitUntil("$count rows") { (list.adapter?.itemCount ?: 0) >= count && list.childCount > 0 }
        return list
    }

    /** The row at [position], scrolled into view as a user would. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs [action] and waits until the app recreated the activity (MenuActivity.appClickBtn). */
    fun recreatedBy(action: () -> Unit) {
        val old = activity
        action()
        waitUntil("recreate") { activity !== old }
        settle()
    }
}
