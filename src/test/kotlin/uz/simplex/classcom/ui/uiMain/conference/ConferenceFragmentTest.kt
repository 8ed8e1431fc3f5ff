/*
 * Opens the conference screen from the drawer and checks its five rows under the first subject's
 * name, their numbering, and the link the start button opens. It also checks that coming back from
 * another screen does not duplicate the rows.
 */
package uz.simplex.classcom.ui.uiMain.conference

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.menu.SupportFragment

class ConferenceFragmentTest : MenuScreens() {

    @Test
    fun conferencesAreNumberedUnderTheFirstSubjectAndStartOpensTheLink() {
        launchMenu()
        drawer(R.id.nav_conference)
        shown<ConferenceFragment>()
        val list = list(R.id.conferenceList, 5)
        assertEquals("Русский язык", view<TextView>(R.id.subjectNameConference).text.toString())
        val third = row(list, 2)
        // Row position 2 reads "3", so the shown number is the position plus one.
        assertEquals("3", third.findViewById<TextView>(R.id.test_count).text.toString())
        assertEquals("Онлайн-конференция: Развитие речи младших школьников", third.findViewById<TextView>(R.id.test).text.toString())
        third.findViewById<Button>(R.id.btn_start).performClick()
        assertEquals("https://conf.example/203", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backFromAnotherScreenShowsEachConferenceOnce() {
        launchMenu()
        drawer(R.id.nav_conference)
        list(R.id.conferenceList, 5)
        drawer(R.id.nav_support)
        shown<SupportFragment>()
        back()
        shown<ConferenceFragment>()
        // A count of 5 rather than 10 shows that the rebuilt screen did not add a second copy of
        // the rows.
        assertEquals(5, list(R.id.conferenceList, 5).adapter!!.itemCount)
    }

}
