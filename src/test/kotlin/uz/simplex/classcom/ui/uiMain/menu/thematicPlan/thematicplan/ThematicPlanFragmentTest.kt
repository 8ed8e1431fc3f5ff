/*
 * Robolectric UI tests of the thematic-plan menu. One test follows a plan row down through its
 * subjects and resources to an attachment, which is downloaded and read back. Others check that
 * plans without access only raise a toast, also in a recycled row. The remaining test checks that
 * lists whose load failed while the server was stopped load once through a new retry after the
 * activity is stopped and restarted. Every test starts with launchMenu and then drawer. The
 * server-down test restarts the server on its old port in a finally block so later tests still
 * reach it.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.attachmentFile
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.ThematicPlanSubjectsFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResourceItem.SubjectResourceItemFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.SubjectResourceFragment

class ThematicPlanFragmentTest : MenuScreens() {

    /**
     * Reads the text of one TextView inside a list row; a row without that id gives null from
     * findViewById and fails the test on .text.
     */
    private fun text(v: android.view.View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun aPlanOfTheCourseOpensItsSubjectsResourcesAndADownloadableAttachment() {
        launchMenu()
        drawer(R.id.nav_thematic_plan)
        shown<ThematicPlanFragment>()
        val plan = row(list(R.id.rv_thematic_plan, 10), 1)
        assertEquals(listOf("2 четверть", "5 класс", "Русский язык"), listOf(text(plan, R.id.tv_fourth), text(plan, R.id.tv_class), text(plan, R.id.tv_thing_name)))
        plan.performClick()

        shown<ThematicPlanSubjectsFragment>()
        val subjects = list(R.id.rv_subject, 14)
        assertEquals(14, subjects.adapter!!.itemCount)
        val last = row(subjects, 13)
        assertEquals("14", text(last, R.id.tv_class_number))
        // The hour label of the last subject is matched only against the pattern "<digits> -
        // час(а)", so its count may differ without failing.
        assertTrue(text(last, R.id.tv_time).matches(Regex("\\d+ - час\\(а\\)")))
        val subject = row(subjects, 0)
        assertEquals(listOf("1", "Правописание приставок на З и С", "2 - час(а)"),
            listOf(text(subject, R.id.tv_class_number), text(subject, R.id.tv_name), text(subject, R.id.tv_time)))
        subject.performClick()

        shown<SubjectResourceFragment>()
        val resource = row(list(R.id.rv_subject_resource, 1), 0)
        assertEquals(listOf("Видеоурок: Правописание приставок на З и С", "Видеоурок"),
            listOf(text(resource, R.id.tv_resource_name), text(resource, R.id.tv_category_resources)))
        resource.performClick()

        shown<SubjectResourceItemFragment>()
        val name = view<TextView>(R.id.tv_file_name).text.toString()
        assertEquals("plan2_tema1_2.txt", name)
        assertEquals("text/plain", view<TextView>(R.id.tv_file_type).text.toString())
        // Only the " B" suffix is checked, so any byte count shown in bytes passes.
        assertTrue(view<TextView>(R.id.tv_file_size).text.endsWith(" B"))
        view<ImageView>(R.id.iv_download_resource).performClick()
        // The download finishes asynchronously, so the test polls the state label for the saved
        // message before it reads the file.
        waitUntil("the download") { view<TextView>(R.id.tv_download_state).text.toString() == str(R.string.file_saved) }
        // The saved file must start with the resource title on its own line, tying the file on
        // disk to the resource that was tapped.
        assertTrue(attachmentFile(activity, name).readText().startsWith("Видеоурок: Правописание приставок на З и С\n"))
        // Two backs leave the attachment and the resource list; the subjects list must then hold
        // exactly 14 rows, not a reloaded list with extra copies.
        back()
        back()
        shown<ThematicPlanSubjectsFragment>()
        assertEquals(14, list(R.id.rv_subject, 14).adapter!!.itemCount)
    }

    /**
     * Searches the window's whole view tree depth-first, children in index order, and returns the
     * first shown TextView whose text is exactly "retry", or null.
     */
    private fun retry(): View? {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "retry" && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    /**
     * The retry view seen by the previous newRetry call; JUnit builds a new test instance per
     * test, so it starts as null in each test.
     */
    private var last: View? = null
    /**
     * Waits for a retry view that is a different object (identity, not equality) from the last
     * one, so a snackbar left from before the restart does not count, then stores it for the
     * caller to tap.
     */
    private fun newRetry() { waitUntil("a snackbar") { retry().let { it != null && it !== last } }; last = retry() }

    /** With the server down: a snackbar, then the app is left and brought back, and a new one shows. */
    private fun failLeaveAndReturn(open: () -> Unit) {
        server.stop()
        open()
        newRetry()
        // pause().stop() and then restart().resume() take the activity through leaving the app and
        // coming back while the server is still down.
        controller.pause().stop()
        settle()
        controller.restart().resume()
        newRetry()
    }

    @Test
    fun listsThatFailedBeforeTheAppWasLeftLoadOnceOnRetryAfterReturning() {
        launchMenu()
        drawer(R.id.nav_thematic_plan)
        val plan = row(list(R.id.rv_thematic_plan, 10), 1)
        // The port is kept so the server can come back at the same address the app already uses.
        val port = server.port
        try {
            failLeaveAndReturn { plan.performClick() }
            server.start(port)
            // The retry shown after returning must load the subjects exactly once: 14 rows, not
            // 28.
            last!!.performClick()
            val subjects = list(R.id.rv_subject, 14)
            settle()
            assertEquals(14, subjects.adapter!!.itemCount)
            val subject = row(subjects, 0)
            failLeaveAndReturn { subject.performClick() }
            server.start(port)
            last!!.performClick()
            // The same check one level down: the resources of the first subject load once, giving
            // 2 rows.
            assertEquals(2, list(R.id.rv_subject_resource, 2).adapter!!.itemCount)
        } finally {
            // stop() comes first so that start(port) never runs on a server that is already up,
            // whichever step of the try failed.
            server.stop()
            server.start(port)
        }
    }

    @Test
    fun aPlanWithoutAccessShowsTheAccessToast() {
        launchMenu()
        drawer(R.id.nav_thematic_plan)
        shown<ThematicPlanFragment>()
        val list = list(R.id.rv_thematic_plan, 10)
        // Row 9 is the last plan in the list, one the teacher has no access to; its labels are
        // checked before the tap.
        val plan = row(list, 9)
        assertEquals(listOf("4", "1", "Узбекский язык"), listOf(text(plan, R.id.tv_fourth), text(plan, R.id.tv_class), text(plan, R.id.tv_thing_name)))
        plan.performClick()
        waitUntil { true }
        assertEquals(str(R.string.access), ShadowToast.getTextOfLatestToast())
        assertTrue(shownNow() is ThematicPlanFragment)
    }

    @Test
    @Config(qualifiers = "+land")
    fun aPlanWithoutAccessInARowThatShowedAnotherPlanShowsTheAccessToast() {
        launchMenu()
        drawer(R.id.nav_thematic_plan)
        val list = list(R.id.rv_thematic_plan, 10)
        // In landscape, 60 scrolls of 8 px (480 px in all) make the list rebind its rows, so row 9
        // sits in a view holder that showed another plan before; the tap must still use this row's
        // access and show the toast.
        repeat(60) { list.scrollBy(0, 8) }
        row(list, 9).performClick()
        waitUntil { true }
        assertEquals(str(R.string.access), ShadowToast.getTextOfLatestToast())
        assertTrue(shownNow() is ThematicPlanFragment)
    }
}
