/*
 * Shows the lesson timetable for one day of a week, with a row of day buttons, a date label and a
 * list of lesson rows. The shown date lives in dateAndTime; setInitialTime formats it, highlights
 * the matching day button and reports that index to the activity-wide ViewModelPos. getResponse
 * turns the date into a week offset from the current week, fetches that week through RxJava,
 * caches it in weekSchedule and fills the list through setAdapter. Day clicks redraw from the
 * cache without fetching again, and tapping a lesson row opens SubjectResourceFragment with that
 * row's subject id.
 */
package uz.simplex.classcom.ui.uiMain.menu.homePage

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer
import timber.log.Timber
import uz.simplex.classcom.R
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.extension.toArray
import uz.simplex.classcom.models.AddParameterData
import uz.simplex.classcom.models.retrofitModels.ScheduleTemplateWeek
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.adapters.MenuRecyclerViewAdapter
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.SubjectResourceFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

/**
 * Language codes; setInitialTime formats the date in RU when that is the persisted language,
 * and in UZ otherwise.
 */
private const val UZ = "uz"
private const val RU = "ru"

class GraphFragment : BaseFragment(), View.OnClickListener {
    override val layoutRes: Int = R.layout.fragment_graph
    /**
     * Holds the getResponse subscriptions; onStop clears it, which disposes any request still
     * running so its callbacks no longer touch the view.
     */
    private val cd = CompositeDisposable()
    private lateinit var classComInterface: ClassComInterface
    private lateinit var vm: ViewModelPos
    /**
     * The day button now drawn as selected, so the next selection can restore its default style.
     */
    private var lastSelectedView: TextView? = null
    /**
     * The date on screen; the date picker sets it and day clicks shift it within its week.
     */
    private var dateAndTime: Calendar = Calendar.getInstance()
    /**
     * Index of the selected button in ll_week, and the index of the day read from the week in
     * setAdapter; it stays -1 until setInitialTime runs.
     */
    private var idDay = -1
    private var selectedDay = -1
    /**
     * Copy of dateAndTime.time taken in setInitialTime; getResponse derives the week to fetch from
     * it.
     */
    private var selectedDate: Date = Date()
    private var isChanged: Boolean = false
    /**
     * Last week returned by the server; it stays null before the first response and is set back to
     * null after a failed one.
     */
    private var weekSchedule: ScheduleTemplateWeek? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()
        // Scoped to the activity, so other fragments of the same activity see the same LiveData
        // values.
        vm = ViewModelProviders.of(activity!!).get(ViewModelPos::class.java)
        // Must run before getResponse, because it sets idDay and selectedDate, which the request
        // and the first setAdapter read.
        setInitialTime()
        selectedDay = idDay
        getResponse()
        // The child index of each button is the day index used everywhere else, Monday being 0.
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.ll_week).childCount)
            requireView().findViewById<LinearLayout>(R.id.ll_week).getChildAt(i)
                .setOnClickListener(this)
        // A day chosen on another screen is clicked here too: the date moves to that day of the
        // shown week, which is redrawn from the cached week.
        vm.liveOrganizerPosition.observe(viewLifecycleOwner, Observer {
            onClick(requireView().findViewById<LinearLayout>(R.id.ll_week).getChildAt(it))
        })
        vm.liveFragmentChanged.observe(viewLifecycleOwner, Observer {
            getResponse()
            Timber.d("changedFragment")
        })
        requireView().findViewById<TextView>(R.id.tv_date).setOnClickListener {
            val calendar = Calendar.getInstance()
            // The picker opens on today's date, not on the date currently shown.
            val dialog = DatePickerDialog(
                    requireContext(),
                    R.style.DatePickerTheme,
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            )
            dialog.show()
        }

    }
    /**
     * Picking a date refetches that date's week and shows the progress bar until getResponse hides
     * it.
     */
    private var dateSetListener: DatePickerDialog.OnDateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                dateAndTime.set(Calendar.YEAR, year)
                dateAndTime.set(Calendar.MONTH, month)
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                setInitialTime()
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                getResponse()
            }

    override fun onClick(it: View) {
        // Updates idDay to the clicked button's index before the date shift below reads it.
        dayButtonsOnClick(it)
        Timber.d("$idDay  $selectedDay")
        // The date moves by the gap between its weekday (Monday 0 to Sunday 6) and the clicked
        // button, so it stays in the shown week. For example, going from Tuesday (1) to Friday (4)
        // adds 3 days, and from Sunday (6) to Tuesday (1) goes back 5.
        dateAndTime.add(Calendar.DAY_OF_YEAR, idDay - mondayBased(dateAndTime))
        setInitialTime()
        setAdapter(loadData(), weekSchedule, idDay)
        vm.changeGraphPos(requireView().findViewById<LinearLayout>(R.id.ll_week).indexOfChild(it))
    }

    /**
     * Six placeholder rows numbered 1 to 6 with no course and the flag false, shown when no week
     * is available.
     */
    private fun loadData(): ArrayList<AddParameterData> {
        val nameAndCountOfSubject = ArrayList<AddParameterData>()
        var tempValue = 0
        for (i in 0 until 6) {
            nameAndCountOfSubject.add(AddParameterData(null, ++tempValue, false))
        }
        return nameAndCountOfSubject
    }

    /**
     * The calendar's weekday counted from Monday (0) to Sunday (6).
     */
    private fun mondayBased(calendar: Calendar) = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7

    /**
     * The selected side keeps its time of day and the current side uses the present time, so the
     * difference is seldom an exact number of weeks.
     */
    private fun getWeekId(selectedDate: Date): Int {
        // Weeks run Monday to Sunday, as the server counts them: both dates go back to their
        // week's Monday.
        val calender = Calendar.getInstance()
        calender.add(Calendar.DAY_OF_YEAR, -mondayBased(calender))
        val todayWeek = calender.timeInMillis
        calender.time = selectedDate
        calender.add(Calendar.DAY_OF_YEAR, -mondayBased(calender))
        val selectedWeek = calender.timeInMillis
        Log.d("CheckWeekId", "$todayWeek $selectedWeek")
        // Gives the week offset from the current week, such as 0 for this week or -1 for last
        // week, also across a new year. This is the id sent to getWeekIDData.
        return Math.round((selectedWeek - todayWeek) / (7 * 24 * 3600 * 1000.0)).toInt()
    }

    /**
     * Builds the rows for day idDay from the given week, or shows the default rows when the week
     * is null.
     */
    private fun setAdapter(
            defaultRows: ArrayList<AddParameterData>,
            weekSchedule: ScheduleTemplateWeek?,
            idDay: Int
    ) {
        Log.d("idOfDay", idDay.toString())
        val idSets = ArrayList<String>()
        if (weekSchedule != null) {
            val rows = ArrayList<AddParameterData>()
            // The week's per-day entries are picked by the button index idDay.
            val lessonMap = weekSchedule.toArray()[idDay]?.lessonsMap
            if (lessonMap != null) {
                val lessons = lessonMap.toArray()
                // idSets stays parallel to rows, with one entry per lesson slot and an empty string
                // where there is no subject.
                for ((n, i) in lessons.withIndex()) {
                    // Each row is numbered by its slot position, starting at 1, whether or not the
                    // slot holds a lesson.
                    if (i != null) {
                        if (i.subjectDTO != null) {
                            idSets.add(i.subjectDTO.id.toString())
                        } else {
                            idSets.add("")
                        }
                        // A filled row carries the course, start and end times cut to hours and
                        // minutes, and the class number and letter.
                        rows.add(
                                AddParameterData(
                                        i.courseId,
                                        n + 1,
                                        true, changeTime(i.startTime),
                                        changeTime(i.endTime),
                                        i.courseName, i.classNumber, i.classLetter
                                )
                        )
                    } else {
                        rows.add(
                                AddParameterData(
                                        null, n + 1,
                                        false
                                )
                        )
                        idSets.add("")
                    }
                }

            } else Toast.makeText(
                    view?.context,
                    weekSchedule.mondayData?.lessonsMap.toString(),
                    Toast.LENGTH_LONG
            ).show()
            // When the day had no lessons map, rows is still empty here, so the list is cleared
            // rather than filled with the default rows.
            setListView(rows, idSets)
        } else {
            // The default rows have no subject, so each gets an empty id.
            repeat(defaultRows.size) { idSets.add("") }
            setListView(defaultRows, idSets)
        }
    }

    /**
     * Keeps only the first whitespace-separated token and drops its seconds, so "08:30:00 x"
     * becomes "08:30"; SimpleDateFormat.parse throws a ParseException when that token does not
     * start with a time in that pattern.
     */
    private fun changeTime(input: String): String {
        val singleTime = StringTokenizer(input).nextToken()
        val sdFormat = SimpleDateFormat("HH:mm:ss")
        val timeToBeConverted = sdFormat.parse(singleTime)
        val sdFinalFormat = SimpleDateFormat("HH:mm")
        return sdFinalFormat.format(timeToBeConverted).toString()
    }

    private fun logException(it: Throwable) {
        Log.e("scheduleLogException", "menu schedules api: $it")
    }

    /**
     * The adapter gets the rows together with the parallel id list, and reports a row's id string
     * back through the listener.
     */
    private fun setListView(dataList: ArrayList<AddParameterData>, idList: ArrayList<String>) {
        val adapter = MenuRecyclerViewAdapter(this, dataList, idList)
        if (requireView().findViewById<RecyclerView>(R.id.rv_table_parameters_s1) != null) {
            requireView().findViewById<RecyclerView>(R.id.rv_table_parameters_s1).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rv_table_parameters_s1).layoutManager =
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        }
        adapter.listener = object : MenuRecyclerViewAdapter.onClickListener {
            override fun onClick(idRes: String) {
                val subjectResourceFragment = SubjectResourceFragment()
                val bundle = Bundle()
                // A row without a subject has an empty id, which is sent on as 0.
                if (idRes != "")
                    bundle.putInt("subjectId", idRes.toInt())
                else bundle.putInt("subjectId", 0)

                subjectResourceFragment.arguments = bundle
                activity?.supportFragmentManager?.replaceFragment(R.id.menu_container, subjectResourceFragment, true)
            }
        }

    }

    private fun setInitialTime() {
        val locale: Locale = if (LocaleHelper.getPersistedData() == RU) {
            Locale(RU)
        } else {
            Locale(UZ)
        }
        // The pattern writes the full weekday and month names in the chosen locale.
        val format = SimpleDateFormat("EEEE, dd MMMM , yyyy", locale)
        val weekDate = format.format(dateAndTime.time)
        selectedDate = dateAndTime.time
        var indexOfDay = dateAndTime.get(Calendar.DAY_OF_WEEK)
        // Calendar counts Sunday as 1, so Monday (2) becomes 0 and Saturday (7) becomes 5.
        indexOfDay -= 2
        // Sunday falls back to the first day button
        if (indexOfDay == -1) indexOfDay = 0
        val string = weekDate.substring(0, 1).toUpperCase() + weekDate.substring(1, weekDate.length)
        requireView().findViewById<TextView>(R.id.tv_date).text = string
        Log.d("WeekIdDayOfWeek", indexOfDay.toString())
        val child = requireView().findViewById<LinearLayout>(R.id.ll_week).getChildAt(indexOfDay)
        // Highlights the button for the date's weekday and sets idDay to its index.
        dayButtonsOnClick(child)
        vm.changeGraphPos(indexOfDay)
    }

    /**
     * Only TextView children are restyled, but idDay is updated for any view; a view outside
     * ll_week yields -1 from indexOfChild.
     */
    private fun dayButtonsOnClick(v: View) {
        if (v is TextView) {
            v.setBackgroundResource(R.drawable.menu_day_buttons_background)
            v.setTextColor(resources.getColor(R.color.white))
            if (v != lastSelectedView) {
                lastSelectedView?.setBackgroundResource(R.drawable.menu_day_buttons_background_default)
                lastSelectedView?.setTextColor(resources.getColor(R.color.gray))
            }
            lastSelectedView = v
        }
        // Keeps the previous button index before it is overwritten.
        selectedDay = idDay
        idDay = requireView().findViewById<LinearLayout>(R.id.ll_week).indexOfChild(v)

    }

    private fun getResponse() {
        // The week to fetch is derived from selectedDate, so setInitialTime must have run for the
        // current date first.
        val weekId = getWeekId(selectedDate)
        cd.add(classComInterface.getWeekIDData(weekId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The fresh week is drawn directly and only then cached, so later day clicks
                    // redraw from it.
                    setAdapter(loadData(), it, idDay)
                    weekSchedule = it
                    // The card stays hidden until the first successful response.
                    requireView().findViewById<CardView>(R.id.menu_card_view1).visibility =
                            View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE

                }, {
                    // The cached week belongs to the date shown before, so it is dropped.
                    weekSchedule = null
                    setAdapter(loadData(), weekSchedule, idDay)
                    Toast.makeText(view?.context, R.string.internet_msg, Toast.LENGTH_LONG).show()
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                            View.GONE
                }))
    }

    override fun onStop() {
        super.onStop()
        cd.clear()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
    }

}
