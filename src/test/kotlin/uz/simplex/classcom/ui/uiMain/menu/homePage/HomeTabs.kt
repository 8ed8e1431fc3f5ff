package uz.simplex.classcom.ui.uiMain.menu.homePage

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.AddLessonData
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.MenuScreens
import uz.simplex.classcom.ui.uiMain.menu.MenuTabLayoutFragment

/** The two home tabs as a signed-in teacher sees them (a tall screen, so all six slots show). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class HomeTabs : MenuScreens() {
    /** The tab pages and their dialogs live in the tab screen's own fragment manager. */
    val tabs get() = activity.supportFragmentManager.fragments.first { it is MenuTabLayoutFragment }.childFragmentManager
    inline fun <reified T> root(): View = tabs.fragments.first { it is T }.requireView()
    val organizer get() = root<OrganizerFragment>()
    val graph get() = root<GraphFragment>()
    fun tab(i: Int) = view<TabLayout>(R.id.menu_tabs).getTabAt(i)!!.view.performClick()
    fun day(root: View, i: Int): TextView = root.findViewById<LinearLayout>(R.id.ll_week).getChildAt(i) as TextView
    fun chosenDays(root: View) = (0..5).filter { day(root, it).currentTextColor == ContextCompat.getColor(activity, R.color.white) }
    fun date() = graph.findViewById<TextView>(R.id.tv_date).text.toString()

    /** Slot n (1..6) as shown: "time course class", "" when empty, null while not laid out. */
    fun slot(root: View, list: Int, n: Int): String? {
        val v = root.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(n - 1)?.itemView ?: return null
        if (v.findViewById<View>(R.id.ll_item).visibility != View.VISIBLE) return ""
        return listOf(R.id.tv_start_finish_time, R.id.tv_thing_name, R.id.tv_class_name)
            .joinToString(" ") { v.findViewById<TextView>(it).text }
    }
    fun organizerSlot(n: Int) = slot(organizer, R.id.rv_table_parameters, n)
    fun graphSlot(n: Int) = slot(graph, R.id.rv_table_parameters_s1, n)
    fun slotView(root: View, list: Int, n: Int) =
        root.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(n - 1)!!.itemView

    fun pickTime(button: View, hour: Int, minute: Int) {
        button.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Through the date picker the date line opens; month is 1-based here. */
    fun pickDate(year: Int, month: Int, dayOfMonth: Int) {
        graph.findViewById<View>(R.id.tv_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month - 1, dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Drags slot n of the organizer to the left with the finger, as far as the swipe goes. */
    fun swipeLeft(n: Int) {
        val rv = organizer.findViewById<RecyclerView>(R.id.rv_table_parameters)
        val row = slotView(organizer, R.id.rv_table_parameters, n)
        val x = row.width * 0.9f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.width * 0.08f, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.width * 0.8f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Stores a lesson template in the stand-in for the signed-in teacher (weekday 2 = Monday). */
    fun storeLesson(weekday: Int, n: Int, courseId: Int, klass: String, letter: String, start: String, end: String) {
        ClassComClient.Static.getInstance()
            .setLessonData(AddLessonData(courseId, null, end, null, letter, klass, "$n", start, weekday)).blockingGet()
    }

    fun applyQuarter(quarter: Int) {
        ClassComClient.Static.getInstance().setUpQuarter(quarter).blockingGet()
    }
}
