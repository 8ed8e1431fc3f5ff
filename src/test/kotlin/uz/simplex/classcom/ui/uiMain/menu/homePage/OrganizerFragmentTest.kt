/*
 * Tests the organizer tab: adding a lesson to an empty slot through AddParameterDialog, editing
 * it, and deleting it by swipe after a confirmation. It also checks that applying a quarter
 * reloads the week tab, and that failed calls offer a retry image and toast the error. dialog()
 * finds the dialog by its tag in the tab screen's child fragment manager. tintedBlack() tells
 * whether any layer of a spinner's background has a black SRC_ATOP colour filter.
 */
package uz.simplex.classcom.ui.uiMain.menu.homePage

import android.app.AlertDialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import uz.simplex.classcom.R
import uz.simplex.classcom.dialogs.AddParameterDialog

class OrganizerFragmentTest : HomeTabs() {

    private fun dialog() = (tabs.findFragmentByTag("add parameter") as AddParameterDialog).requireView()
    private fun Spinner.tintedBlack() = (background as LayerDrawable).let { layers ->
        (0 until layers.numberOfLayers).any {
            // PorterDuffColorFilter equality compares colour and mode, so a freshly built filter
            // can match the applied one.
            layers.getDrawable(it).colorFilter == PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_ATOP)
        }
    }

    @Test
    fun addEditAndSwipeAwayALesson() {
        signInNewTeacher()
        launch()
        tab(1)
        day(organizer, 0).performClick()
        assertEquals(listOf(0), chosenDays(organizer))
        // A new teacher has nothing stored for Monday, so all six slots must read empty.
        waitUntil("the slots") { (1..6).all { organizerSlot(it) == "" } }
        assertTrue(organizer.findViewById<Spinner>(R.id.spinner_fourth).tintedBlack())

        slotView(organizer, R.id.rv_table_parameters, 3).findViewById<View>(R.id.b_add_parameter).performClick()
        waitUntil { true }
        var d = dialog()
        assertEquals("Добавить параметры", d.findViewById<TextView>(R.id.tv_title).text)
        // The spinners must offer 6 subjects, 11 classes and 4 letters.
        assertEquals(listOf(6, 11, 4), listOf(R.id.sp_thing, R.id.sp_class, R.id.sp_letter).map { d.findViewById<Spinner>(it).count })
        assertTrue(listOf(R.id.sp_thing, R.id.sp_class, R.id.sp_letter).all { d.findViewById<Spinner>(it).tintedBlack() })
        pickTime(d.findViewById(R.id.ll_start_time_btn), 14, 5)
        // With only a start time set, adding shows the add_time error and keeps the dialog open.
        d.findViewById<View>(R.id.tv_add_btn).performClick()
        assertEquals(str(R.string.add_time), d.findViewById<TextView>(R.id.dialog_error).text.toString())
        assertTrue(tabs.findFragmentByTag("add parameter")!!.isAdded)
        pickTime(d.findViewById(R.id.ll_finish_time_btn), 14, 50)
        // Subject row 1, class row 4 and letter row 1 show below as "Математика 5Б".
        d.findViewById<Spinner>(R.id.sp_thing).setSelection(1)
        d.findViewById<Spinner>(R.id.sp_class).setSelection(4)
        d.findViewById<Spinner>(R.id.sp_letter).setSelection(1)
        d.findViewById<View>(R.id.tv_add_btn).performClick()
        waitUntil("the new lesson") { organizerSlot(3) == "14:05-14:50 Математика 5Б" }
        // Switching to Tuesday and back shows that the lesson was stored for Monday rather than
        // only drawn in the list.
        day(organizer, 1).performClick()
        waitUntil("Tuesday") { organizerSlot(3) == "" }
        day(organizer, 0).performClick()
        waitUntil("Monday") { organizerSlot(3) == "14:05-14:50 Математика 5Б" }

        slotView(organizer, R.id.rv_table_parameters, 3).findViewById<View>(R.id.ll_item).performClick()
        waitUntil { true }
        d = dialog()
        assertEquals("Изменить параметры", d.findViewById<TextView>(R.id.tv_title).text)
        // The edit dialog is preloaded with the lesson's subject, class and letter and its times
        // as HH:mm.
        assertEquals(listOf("Математика", "5", "Б", "14:05", "14:50"),
            listOf(R.id.sp_thing, R.id.sp_class, R.id.sp_letter).map { d.findViewById<Spinner>(it).selectedItem } +
                listOf(R.id.tv_start_time_text, R.id.tv_finish_time_text).map { d.findViewById<TextView>(it).text.toString() })
        d.findViewById<Spinner>(R.id.sp_thing).setSelection(2)
        pickTime(d.findViewById(R.id.ll_start_time_btn), 14, 10)
        d.findViewById<View>(R.id.tv_add_btn).performClick()
        waitUntil("the edit") { organizerSlot(3) == "14:10-14:50 Английский язык 5Б" }

        swipeLeft(3)
        // The first swipe is answered with the negative button, and the lesson must stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        assertEquals("14:10-14:50 Английский язык 5Б", organizerSlot(3))
        swipeLeft(3)
        // The second swipe checks the delete_lesson message and then confirms.
        assertEquals(str(R.string.delete_lesson), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the deletion") { organizerSlot(3) == "" }
    }

    @Test
    fun applyingAQuarterReloadsTheWeekTab() {
        signInNewTeacher()
        storeLesson(4, 2, 1, "5", "А", "08:30:00", "09:15:00")
        launch()
        pickDate(2026, 12, 16)
        waitUntil("the week") { graphSlot(2) == "" }
        tab(1)
        // Waits for the bar with the quarter spinner and the apply button to show before choosing
        // quarter row 1.
        waitUntil { organizer.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        organizer.findViewById<Spinner>(R.id.spinner_fourth).setSelection(1)
        waitUntil { true }
        organizer.findViewById<View>(R.id.b_apply).performClick()
        // Before the apply, Wednesday's slot 2 was empty; the week tab must reload and show the
        // stored lesson.
        waitUntil("the reload") { graphSlot(2) == "08:30-09:15 Русский язык 5А" }
    }

    @Test
    fun failedCallsOfferARetryAndSaySo() {
        signInNewTeacher()
        val port = server.port
        server.stop()
        try {
            // The server is down from launch, so the organizer's first load fails and offers the
            // retry image.
            launch()
            tab(1)
            waitUntil("the retry image") { organizer.findViewById<View>(R.id.img_retry2).isShown }
            server.start(port)
            organizer.findViewById<View>(R.id.img_retry2).performClick()
            waitUntil("the slots") { organizerSlot(2) == "" }
            // Clears earlier toasts so the assert reads only the toast from this tap.
            ShadowToast.reset()
            val add = { slotView(organizer, R.id.rv_table_parameters, 2).findViewById<View>(R.id.b_add_parameter).performClick() }
            add()                                // the class lists failed: asked for again
            assertEquals(str(R.string.internet_msg), ShadowToast.getTextOfLatestToast())
            // The add tap is repeated until the dialog exists, because a tap can end in a toast
            // instead of opening it.
            waitUntil("the dialog") { (tabs.findFragmentByTag("add parameter") != null).also { if (!it) add() } }
            val d = dialog()
            pickTime(d.findViewById(R.id.ll_start_time_btn), 9, 0)
            pickTime(d.findViewById(R.id.ll_finish_time_btn), 9, 45)
            ShadowToast.reset()
            server.stop()
            // The server is stopped just before adding, so saving the lesson fails and toasts
            // internet_msg.
            d.findViewById<View>(R.id.tv_add_btn).performClick()
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == str(R.string.internet_msg) }
        } finally {
            // runCatching because the server may already be running when a failure comes after its
            // restart.
            runCatching { server.start(port) }
        }
    }
}
