/*
 * Checks that editing a stored lesson through the organizer's add-parameter dialog changes only
 * the fields touched. Each test signs in a new teacher, stores a lesson running 14:05 to 14:50 for
 * class 7А, and opens the organizer on its first day. It then waits for slot 5 to show that
 * lesson. The dialog is used once or twice, and each change is confirmed by waiting for the row's
 * text rather than by reading the dialog.
 */
package uz.simplex.classcom.dialogs

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiMain.menu.homePage.HomeTabs

class AddParameterDialogTest : HomeTabs() {

    /**
     * Taps slot 5's filled row, lets the dialog appear, applies change to the dialog's view and
     * submits it; the caller must wait for the saved result.
     */
    private fun edit(change: (View) -> Unit) {
        slotView(organizer, R.id.rv_table_parameters, 5).findViewById<View>(R.id.ll_item).performClick()
        waitUntil { true }
        // requireView throws if the dialog's view does not exist yet, hence the looper run just
        // before.
        val d = (tabs.findFragmentByTag("add parameter") as AddParameterDialog).requireView()
        change(d)
        d.findViewById<View>(R.id.tv_add_btn).performClick()
    }

    @Test
    fun editingKeepsTheTimesNotPicked() {
        signInNewTeacher()
        storeLesson(2, 5, 3, "7", "А", "14:05:00", "14:50:00")
        launch()
        tab(1)
        day(organizer, 0).performClick()
        waitUntil { organizerSlot(5) == "14:05-14:50 Английский язык 7А" }
        // Spinner index 2 is expected to give the letter В, as the following wait checks.
        edit { it.findViewById<Spinner>(R.id.sp_letter).setSelection(2) }
        waitUntil("the letter") { organizerSlot(5) == "14:05-14:50 Английский язык 7В" }
        // The second edit starts from the saved 7В and picks only the finish time, so the start
        // time 14:05 and the letter must both survive.
        edit { pickTime(it.findViewById(R.id.ll_finish_time_btn), 15, 0) }
        waitUntil("the finish time") { organizerSlot(5) == "14:05-15:00 Английский язык 7В" }
    }

    @Test
    fun timesPickedOnA12HourClockAndCancelledPickers() {
        signInNewTeacher()
        storeLesson(2, 5, 3, "7", "А", "14:05:00", "14:50:00")
        // Pickers now use a 12-hour clock, while the row is still expected to show 24-hour times.
        ShadowSettings.set24HourTimeFormat(false)
        launch()
        tab(1)
        day(organizer, 0).performClick()
        waitUntil { organizerSlot(5) == "14:05-14:50 Английский язык 7А" }
        edit {
            it.findViewById<View>(R.id.ll_start_time_btn).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            pickTime(it.findViewById(R.id.ll_finish_time_btn), 15, 0)
        }
        waitUntil("the finish time") { organizerSlot(5) == "14:05-15:00 Английский язык 7А" }
    }
}
