/*
 * Tests the week tab of the home screen: the date line, the chosen weekday button, the six lesson
 * slots of the chosen week, and opening a slot's subject resources. Lessons are stored and a
 * quarter applied through the client before launch. opened() reports the subject id a
 * SubjectResourceFragment got and its resource count, or null while that screen is not shown.
 * Further tests cover weeks in other years and on Sundays, a failed week load, how many requests
 * applying a quarter causes, and slots recycled by scrolling.
 */
package uz.simplex.classcom.ui.uiMain.menu.homePage

import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.SubjectResourceFragment

class GraphFragmentTest : HomeTabs() {

    private fun opened(): Pair<Int, Int?>? {
        val f = shownNow() as? SubjectResourceFragment ?: return null
        // The count is null while the resource list has no adapter.
        return f.requireArguments().getInt("subjectId") to f.requireView().findViewById<RecyclerView>(R.id.rv_subject_resource).adapter?.itemCount
    }

    @Test
    fun weekScheduleShowsAChosenDaysLessonsAndTheirResources() {
        signInNewTeacher()
        storeLesson(4, 2, 1, "5", "А", "08:30:00", "09:15:00")   // Wednesday: Russian, plan 5th form, quarter 2
        storeLesson(4, 4, 4, "1", "А", "13:00:00", "13:45:00")   // Uzbek in the 1st form: no plan in quarter 2
        storeLesson(3, 1, 2, "5", "В", "08:00:00", "08:45:00")   // Tuesday
        applyQuarter(2)
        launch()
        val today = SimpleDateFormat("EEEE, dd MMMM , yyyy", Locale("ru")).format(Calendar.getInstance().time)
        // The date line capitalizes the Russian weekday, so "среда, 16 декабря , 2026" is expected
        // as "Среда, 16 декабря , 2026".
        assertEquals(today.substring(0, 1).uppercase() + today.substring(1), date())

        pickDate(2026, 12, 16)
        assertEquals("Среда, 16 декабря , 2026", date())
        // Day buttons count from Monday at 0, so Wednesday is index 2.
        assertEquals(listOf(2), chosenDays(graph))
        waitUntil("Wednesday's lessons") { graphSlot(2) == "08:30-09:15 Русский язык 5А" }
        assertEquals("13:00-13:45 Узбекский язык 1А", graphSlot(4))
        day(graph, 1).performClick()
        waitUntil { true }
        assertEquals("Вторник, 15 декабря , 2026", date())
        // Tuesday moves the date back one day within the same week, and its slot 2 is empty
        // because the Russian lesson is stored for Wednesday.
        assertEquals(listOf("08:00-08:45 Математика 5В", ""), listOf(graphSlot(1), graphSlot(2)))

        tab(1)                                   // the organizer follows, and the week tab follows it
        assertEquals(listOf(1), chosenDays(organizer))
        // Choosing Wednesday in the organizer also moves the week tab's date and chosen day.
        day(organizer, 2).performClick()
        tab(0)
        assertEquals("Среда, 16 декабря , 2026", date())
        assertEquals(listOf(2), chosenDays(graph))
        waitUntil { graphSlot(2) == "08:30-09:15 Русский язык 5А" }

        slotView(graph, R.id.rv_table_parameters_s1, 2).findViewById<View>(R.id.ll_item).performClick()
        waitUntil("the subject's resources") { opened() == (15 to 1) }   // the 6th subject of the plan, 6th week
        back()
        waitUntil("the week tab") { shownNow() !is SubjectResourceFragment }
        waitUntil { graphSlot(4) != null }
        // The week tab is rebuilt after back, so the test waits until slot 4 is laid out before
        // tapping the Uzbek lesson.
        slotView(graph, R.id.rv_table_parameters_s1, 4).findViewById<View>(R.id.ll_item).performClick()
        waitUntil { true }
        // With no plan for that lesson, the resource screen opens with subject id 0 and no adapter
        // on its list, but the list is still shown.
        assertEquals(0 to null, opened())
        assertTrue(view<View>(R.id.rv_subject_resource).isShown)
    }

    @Test
    fun datesInOtherWeeksYearsAndOnSundaysLoadTheirOwnWeek() {
        signInNewTeacher()
        storeLesson(4, 2, 1, "5", "А", "08:30:00", "09:15:00")
        applyQuarter(2)
        applyQuarter(3)
        launch()
        // One of these two is in another year than today, whenever the test runs.
        pickDate(2026, 12, 16)
        waitUntil("December") { graphSlot(2) == "08:30-09:15 Русский язык 5А" }
        pickDate(2027, 1, 17)                    // a Sunday: shown on Monday's button, in its Monday-to-Sunday week
        assertEquals(listOf(0), chosenDays(graph))
        // 17 January 2027 falls in the week of 11 to 17 January, and Monday has no lesson. Tapping
        // Wednesday then goes back to the 13th, not forward.
        waitUntil("January") { graphSlot(2) == "" }
        day(graph, 2).performClick()
        waitUntil { true }
        assertEquals("Среда, 13 января , 2027", date())
        assertEquals("08:30-09:15 Русский язык 5А", graphSlot(2))
    }

    @Test
    fun aWeekThatFailsToLoadShowsNoOtherWeeksLessons() {
        signInNewTeacher()
        storeLesson(4, 2, 1, "5", "А", "08:30:00", "09:15:00")
        applyQuarter(2)
        launch()
        pickDate(2026, 12, 16)
        waitUntil("December") { graphSlot(2) == "08:30-09:15 Русский язык 5А" }
        val port = server.port
        server.stop()
        try {
            // The 23rd is the next Wednesday. With the server down its load fails, and slot 2 must
            // be empty rather than keep the lesson of the 16th.
            pickDate(2026, 12, 23)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == str(R.string.internet_msg) }
            assertEquals("", graphSlot(2))
        } finally {
            server.start(port)
        }
    }

    @Test
    fun aWeekTabShownAgainAsksForTheWeekOncePerQuarterApplied() {
        signInNewTeacher()
        launch()
        drawer(R.id.nav_support)
        // Going to support and back rebuilds the tab pages, so the week tab is shown again.
        back()
        tab(1)
        waitUntil { organizer.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        organizer.findViewById<Spinner>(R.id.spinner_fourth).setSelection(1)
        var calls = 0
        // Wraps the real IO scheduler and counts each task handed to scheduleDirect, which is how
        // the test counts the requests started after the apply tap.
        RxJavaPlugins.setIoSchedulerHandler { io ->
            object : Scheduler() {
                override fun createWorker() = io.createWorker()
                override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
                    io.scheduleDirect(run, delay, unit).also { calls++ }
            }
        }
        try {
            organizer.findViewById<View>(R.id.b_apply).performClick()
            waitUntil("the week") { calls >= 2 }
            // Settling after the wait gives any further request time to appear before the count is
            // checked.
            settle()
            assertEquals(2, calls)                // the quarter, then the week once
        } finally {
            // Resetting in finally keeps the counting scheduler out of later tests.
            RxJavaPlugins.reset()
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h330dp-mdpi")
    fun slotsScrolledIntoViewShowTheirOwnLesson() {
        signInNewTeacher()
        // Stores Wednesday lessons in slots 1 to 3; for n = 2 the times are "02:00:00" to
        // "02:45:00".
        for (n in 1..3) storeLesson(4, n, 1, "5", "А", "0$n:00:00", "0$n:45:00")
        applyQuarter(2)
        launch()
        pickDate(2026, 12, 16)
        tab(1)
        day(organizer, 2).performClick()
        for ((root, list) in listOf(graph to R.id.rv_table_parameters_s1, organizer to R.id.rv_table_parameters)) {
            waitUntil("the lessons") { slot(root, list, 1) == "01:00-01:45 Русский язык 5А" }
            // Scrolls 20 pixels at a time until slot 6 is bound. Slots 5 and 6 may reuse rows that
            // showed lessons, yet they must read empty.
            while (slot(root, list, 6) == null) { root.findViewById<RecyclerView>(list).scrollBy(0, 20); settle() }
            assertEquals(listOf("", ""), listOf(slot(root, list, 5), slot(root, list, 6)))
        }
    }
}
