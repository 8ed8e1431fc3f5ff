package uz.simplex.classcom.ui.uiMain

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import uz.simplex.classcom.AppTest
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuActivity

/** A signed-in teacher in MenuActivity, opening screens from the drawer and tapping list rows. */
abstract class MenuScreens : AppTest() {
    lateinit var menu: MenuActivity

    fun launchMenu(courseId: Int = 1) {
        signInNewTeacher(courseId)
        menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        waitUntil { true }
    }

    fun openDrawerItem(itemId: Int) {
        menu.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        waitUntil { true }
    }

    /** The screen shown in the menu container, once it is of type T. */
    inline fun <reified T : Fragment> shown(): T {
        waitUntil("${T::class.simpleName}") { menu.supportFragmentManager.findFragmentById(R.id.menu_container) is T }
        return menu.supportFragmentManager.findFragmentById(R.id.menu_container) as T
    }

    /** The list of the shown screen once it holds [count] rows. */
    fun list(id: Int, count: Int): RecyclerView {
        val list = menu.findViewById<RecyclerView>(id)
        waitUntil("$count rows") { (list.adapter?.itemCount ?: 0) >= count && list.childCount > 0 }
        return list
    }

    /** The row at [position], scrolled into view as a user would. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun <T : View> view(id: Int): T = menu.findViewById(id)
}
