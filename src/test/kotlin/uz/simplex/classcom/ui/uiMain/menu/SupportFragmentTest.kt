/*
 * Opens support from the drawer and expects fourteen consultant rows, the last showing name14 and
 * opening its Telegram link. Then it opens the reference screen and searches its views for the
 * information title.
 */
package uz.simplex.classcom.ui.uiMain.menu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.user.InformationFragment

class SupportFragmentTest : MenuScreens() {

    @Test
    fun supportListsFourteenConsultantsAndARowOpensTelegramAndInformationShows() {
        signInNewTeacher()
        launch()
        drawer(R.id.nav_support)
        val list = view<RecyclerView>(R.id.list_const)
        assertEquals(14, list.adapter!!.itemCount)
        // Position 13 is the fourteenth row; the view holder is null unless that row has been laid
        // out.
        val last = list.findViewHolderForAdapterPosition(13)!!.itemView
        assertEquals(str(R.string.name14), last.findViewById<TextView>(R.id.tv_const_name).text.toString())
        last.performClick()
        assertEquals("http://telegram.me/consultant_k", shadowOf(activity).nextStartedActivity.dataString)

        drawer(R.id.nav_reference)
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case.
        val found = ArrayList<View>()
        (shownNow() as InformationFragment).requireView().findViewsWithText(found, str(R.string.scr_info_title), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.isNotEmpty())
    }
}
