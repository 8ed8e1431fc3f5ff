/*
 * Robolectric tests of the testing screen, opened from the drawer: the numbered tests of the
 * teacher's subject and the Start button that opens a test link. They also cover the standards
 * screen behind ll_setting, whose sections expand and collapse and whose level buttons open PDF
 * links. Other tests check the snackbar retry after a load with the server stopped, the standards
 * row hidden for another course, and the Uzbek text of the standards page. The two tests that open
 * the standards first wait for the 13-row list.
 */
package uz.simplex.classcom.ui.uiMain.testing

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.MenuScreens

class TestingFragmentTest : MenuScreens() {

    @Test
    fun testsAreNumberedAndStartOpensTheTest() {
        launchMenu()
        drawer(R.id.nav_testing)
        shown<TestingFragment>()
        val list = list(R.id.list_testing, 13)
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals("Русский язык", view<TextView>(R.id.subjectNameTesting).text.toString())
        val first = row(list, 0)
        assertEquals("1", first.findViewById<TextView>(R.id.test_count).text.toString())
        assertEquals("Тест 1. Безударные гласные в корне слова", first.findViewById<TextView>(R.id.test).text.toString())
        first.findViewById<Button>(R.id.btn_start).performClick()
        // Robolectric's nextStartedActivity returns and removes the latest started intent, so its
        // data is the URL the Start button opened.
        assertEquals("https://tests.example/rus/1", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backFromTheStandardsShowsEachTestOnce() {
        launchMenu()
        drawer(R.id.nav_testing)
        list(R.id.list_testing, 13)
        view<LinearLayout>(R.id.ll_setting).performClick()
        shown<StandardFragment>()
        back()
        shown<TestingFragment>()
        // Coming back from the standards must leave 13 rows, not a second copy appended to the
        // first.
        assertEquals(13, list(R.id.list_testing, 13).adapter!!.itemCount)
    }

    @Test
    fun withTheServerDownTheTestsOfferARetryThatLoadsThem() {
        launchMenu()
        val port = server.port
        server.stop()
        try {
            drawer(R.id.nav_testing)
            shown<TestingFragment>()
            // The retry button is the Material library's snackbar action, so its id comes from
            // that library's R class rather than the app's.
            val retry = com.google.android.material.R.id.snackbar_action
            waitUntil("the snackbar") { activity.findViewById<View>(retry) != null }
            assertEquals(str(R.string.internet_msg), text(com.google.android.material.R.id.snackbar_text))
            server.start(port)
            // Tapping the action after the server is back must fill the list and the subject name
            // in one go.
            tap(retry)
            assertEquals(13, list(R.id.list_testing, 13).adapter!!.itemCount)
            assertEquals("Русский язык", text(R.id.subjectNameTesting))
        } finally {
            server.stop()
            server.start(port)
        }
    }

    @Test
    fun theStandardsRowOpensTheStandardsWhoseSectionsToggleAndLevelsOpenTheirPdf() {
        launchMenu()
        drawer(R.id.nav_testing)
        shown<TestingFragment>()
        list(R.id.list_testing, 13)
        assertEquals(View.VISIBLE, view<LinearLayout>(R.id.ll_setting).visibility)
        view<LinearLayout>(R.id.ll_setting).performClick()
        shown<StandardFragment>()
        assertTrue(view<TextView>(R.id.tv_about_test).text.startsWith("Тесты составлены в соответствии с Государственным"))

        // Drawables are compared by constantState because every getDrawable call builds a new
        // Drawable object; equal constant states mean the same resource.
        val up = activity.getDrawable(R.drawable.ic_baseline_arrow_drop_up_24)!!.constantState
        val down = activity.getDrawable(R.drawable.ic_baseline_arrow_drop_down_24)!!.constantState
        // Each triple is (row to tap, ExpandableLayout it toggles, arrow ImageView); levels maps
        // the five level rows to their button and the level code used in the PDF name.
        val sections = listOf(
            Triple(R.id.ll_info, R.id.expand_about_test, R.id.ic_down),
            Triple(R.id.ll_standard, R.id.expand_about_standard, R.id.ic_standard_down),
            Triple(R.id.ll_a2, R.id.ex_a2, R.id.ic_a2_down),
            Triple(R.id.ll_b1, R.id.ex_b1, R.id.ic_b1_down),
            Triple(R.id.ll_b2, R.id.ex_b2, R.id.ic_b2_down),
            Triple(R.id.ll_c1, R.id.ex_c1, R.id.ic_c1_down),
            Triple(R.id.ll_c2, R.id.ex_c2, R.id.ic_c2_down))
        val levels = mapOf(R.id.ll_a2 to (R.id.btn_a2 to "A2"), R.id.ll_b1 to (R.id.btn_b1 to "B1"),
            R.id.ll_b2 to (R.id.btn_b2 to "B2"), R.id.ll_c1 to (R.id.btn_c1 to "C1"), R.id.ll_c2 to (R.id.btn_c2 to "C2"))
        for ((row, section, arrow) in sections) {
            view<LinearLayout>(row).performClick()
            assertEquals(View.VISIBLE, view<ExpandableLayout>(section).visibility)
            assertEquals(up, view<ImageView>(arrow).drawable.constantState)
            // The info and standard sections have no entry in levels, so only the five level
            // sections tap a button, e.g. B1 must open a link ending in B1_standart.pdf.
            levels[row]?.let { (button, level) ->
                view<Button>(button).performClick()
                assertEquals("http://files.example//api/downloadFile/${level}_standart.pdf", shadowOf(activity).nextStartedActivity.dataString)
            }
            // A second tap on the same row must collapse it and turn the arrow back down, so every
            // section is checked in both states.
            view<LinearLayout>(row).performClick()
            assertEquals(View.GONE, view<ExpandableLayout>(section).visibility)
            assertEquals(down, view<ImageView>(arrow).drawable.constantState)
        }
    }

    @Test
    fun theStandardsRowIsHiddenForAnotherSubject() {
        // With course 2 the teacher's subject is another one, whose list has only 2 tests and no
        // standards row.
        launchMenu(courseId = 2)
        drawer(R.id.nav_testing)
        shown<TestingFragment>()
        val list = list(R.id.list_testing, 2)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Математика", view<TextView>(R.id.subjectNameTesting).text.toString())
        assertEquals(View.GONE, view<LinearLayout>(R.id.ll_setting).visibility)
    }

    @Test
    fun theAboutTestsTextIsTheLayoutsUnderUzbek() {
        // The language is written into the shared CacheData before launch, so the screens are
        // built in Uzbek from the start; this changes static state that other tests also read.
        CacheData.Statics.cacheData.language = "uz"
        launchMenu()
        drawer(R.id.nav_testing)
        shown<TestingFragment>()
        list(R.id.list_testing, 13)
        view<LinearLayout>(R.id.ll_setting).performClick()
        shown<StandardFragment>()
        assertTrue(view<TextView>(R.id.tv_about_test).text.startsWith("Testlar rus tilini"))
    }
}
