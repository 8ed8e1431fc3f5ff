/*
 * Shows one weekday of a lesson timetable at a time and lets the user add, edit or swipe-delete
 * lessons, and apply a chosen quarter. onViewCreated starts RxJava requests for the schedule
 * templates, course names and ids, class numbers and class letters, and wires the day buttons,
 * spinner and swipe handler. A day tap sets idDay, and setAdapter turns that day's six lesson
 * slots from the cached scheduleTemplate into rows that setListView hands to a new adapter with
 * dialog listeners. Saves, edits and deletes all end by refetching the whole template, so the list
 * is always rebuilt from the server answer. Every request is added to cd, which onStop clears.
 */
package uz.simplex.classcom.ui.uiMain.menu.homePage

import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.StringTokenizer

import kotlin.properties.Delegates

import uz.simplex.classcom.R
import uz.simplex.classcom.common.AddBtnClickListener
import uz.simplex.classcom.common.AddParameterDialogAddBtnClickListener
import uz.simplex.classcom.common.EditParameterDialogAddBtnClickListener
import uz.simplex.classcom.common.MenuItemClickListener
import uz.simplex.classcom.common.SimpleSelectedListener
import uz.simplex.classcom.dialogs.AddParameterDialog
import uz.simplex.classcom.models.AddParameterData
import uz.simplex.classcom.models.retrofitModels.AddLessonData
import uz.simplex.classcom.models.retrofitModels.EditLessonData
import uz.simplex.classcom.models.retrofitModels.ScheduleTemplate
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.adapters.OrganizerRecyclerViewAdapter

/**
 * Implements View.OnClickListener itself so each day button in ll_week can share onClick, which
 * works out the day from the button's position in that layout.
 */
class OrganizerFragment : BaseFragment(), View.OnClickListener {

    override val layoutRes = R.layout.fragment_organizer
    /**
     * Index of the selected child of ll_week, used as the day index into setAdapter's Monday to
     * Saturday array. It is -1 only until onViewCreated runs dayButtonsOnClick on the Monday view.
     */
    var idDay = -1
    private val cd = CompositeDisposable()
    private lateinit var dataP: ArrayList<AddParameterData>
    private lateinit var adapter: OrganizerRecyclerViewAdapter
    private var lastSelectedView: TextView? = null
    lateinit var classNumberR: ArrayList<String>
    lateinit var classLetterR: ArrayList<String>
    private var editedListener: OnModelEditedListener? = null
    private var isClassLetter = false
    private var isClassNumber = false
    private var isCourseResponse = false
    private val arrayLessonName = ArrayList<String>()
    private val arrayLessonId = ArrayList<Int>()
    private var coursecode = ""
    private var lessonId = -1
    private var courseId = -1
    private var courseName = ""
    private var startTime = ""
    private var endTime = ""
    private val classicTheme = 1
    /**
     * Set only by the spinner listener as index + 1. Reading it before any selection throws
     * IllegalStateException from the notNull delegate.
     */
    private var quarterID by Delegates.notNull<Int>()

    private lateinit var classComInterface: ClassComInterface

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        classComInterface = ClassComClient.Static.getInstance()

        // Highlights Monday and sets idDay before getLessonResponse runs, so the first template
        // answer renders that day.
        dayButtonsOnClick(requireView().findViewById(R.id.tv_monday))
        lastSelectedView = requireView().findViewById(R.id.tv_monday)
        getLessonResponse()
        getClassLetters()
        getClassNumber()
        getCourseResponse()
        enableSwipe()
        requireView().findViewById<ImageView>(R.id.img_retry2).setOnClickListener {
            it.visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progress_bar2).visibility = View.VISIBLE
            getLessonResponse()
        }
        // Each child of ll_week gets this fragment as its listener. The child's index is the day
        // index, so the children's order must match the day order in setAdapter.
        requireView().findViewById<LinearLayout>(R.id.ll_week).let { weekLayout ->
            for (i in 0 until weekLayout.childCount) {
                requireView().findViewById<LinearLayout>(R.id.ll_week).getChildAt(i)
                    .setOnClickListener(this)
            }
        }

        // Scoped to the activity, so the same ViewModelPos instance is shared by every fragment of
        // that activity. The !! throws if the fragment has no activity.
        vm = activity?.let { ViewModelProviders.of(it).get(ViewModelPos::class.java) }!!
        // Renders from the cached scheduleTemplate. Before the first fetch succeeds it is null,
        // and setAdapter falls back to six empty slots.
        vm.liveGraphPosition.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<LinearLayout>(R.id.ll_week).let { weekLayout ->
                dayButtonsOnClick(weekLayout.getChildAt(it))
                setAdapter(loadData(), scheduleTemplate, idDay)
            }
        })

        setSpinner()

        // Sends whichever quarter the spinner last reported.
        requireView().findViewById<AppCompatButton>(R.id.b_apply).setOnClickListener{
            setQuarter(quarterID)
        }


        // In the classic theme, the spinner's background is tinted with the black colour resource.
        if (CacheData.Statics.cacheData.appTheme == classicTheme) {
            requireView().findViewById<Spinner>(R.id.spinner_fourth).background.setColorFilter(
                resources.getColor(
                    R.color.black
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * The order matters: dayButtonsOnClick must set idDay before setAdapter reads it. The view
     * model is told the same index afterwards.
     */
    override fun onClick(it: View) {
        dayButtonsOnClick(it)
        setAdapter(loadData(), scheduleTemplate, idDay)
        vm.changeOrganizerPos(requireView().findViewById<LinearLayout>(R.id.ll_week).indexOfChild(it))
    }

    /**
     * Builds six placeholder rows numbered 1 to 6 with visibility false. The prefix ++i makes the
     * first number 1, not 0. Each call replaces dataP with a new list.
     */
    private fun loadData(): ArrayList<AddParameterData> {
        dataP = ArrayList()
        var i = 0

        while (i < 6) {
            dataP.add(AddParameterData(null, ++i, false))
        }
        return dataP
    }

    /**
     * The same list instance the current adapter shows, so onSwiped can find a row's data by
     * adapter position. It is set by every setListView call.
     */
    internal lateinit var listForSwipe: ArrayList<AddParameterData>

    /**
     * Only a TextView gets the highlight, but idDay is set for any view. indexOfChild returns -1
     * for a view that is not a direct child of ll_week.
     */
    private fun dayButtonsOnClick(v: View) {
        (v as? TextView)?.let {
            it.setBackgroundResource(R.drawable.menu_day_buttons_background)
            it.setTextColor(resources.getColor(R.color.white))

            if (it != lastSelectedView) {
                lastSelectedView?.setBackgroundResource(R.drawable.menu_day_buttons_background_default)
                lastSelectedView?.setTextColor(resources.getColor(R.color.gray))
            }
            lastSelectedView = it
        }
        idDay = requireView().findViewById<LinearLayout>(R.id.ll_week).indexOfChild(v)
    }

    /**
     * Errors are swallowed and leave isCourseResponse false, so listsLoaded asks again the next
     * time a row is tapped.
     */
    private fun getCourseResponse() {
        val disposable =
            classComInterface.getCourseParam().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    isCourseResponse = true
                    // Refilled on every answer. Names and ids stay index-aligned because both
                    // lists are filled together.
                    arrayLessonName.clear()
                    arrayLessonId.clear()
                    for (i in 0 until response.size) {
                        arrayLessonName.add(response[i].name)
                        arrayLessonId.add(response[i].id)
                    }
                },
                    {
                    }
                )
        cd.add(disposable)
    }

    /**
     * Success passes the answer straight to setAdapter and caches it for later day switches. It
     * then hides the progress and retry views and shows the card and bottom bar.
     */
    internal fun getLessonResponse() {
        val disposable =
            classComInterface.getAllScheduleTemplates().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    setAdapter(loadData(), response, idDay)
                    // Kept for onClick and the view-model observer, which re-render other days
                    // without a new request.
                    scheduleTemplate = response
                    Log.d("ListProgress", response.saturdayData?.lessonTemplateDTOs.toString())

                    requireView().findViewById<ProgressBar>(R.id.progress_bar2).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.img_retry2).visibility = View.GONE
                    requireView().findViewById<CardView>(R.id.menu_card_view).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.VISIBLE


                },
                    {
                        // A tap on the retry image asks again.
                        requireView().findViewById<ProgressBar>(R.id.progress_bar2).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.img_retry2).visibility = View.VISIBLE
                    }
                )
        cd.add(disposable)
    }

    /**
     * On success, marks class numbers as loaded and keeps the list for the dialogs. Failures are
     * ignored, and listsLoaded retries.
     */
    private fun getClassNumber() {
        val disposable =
            classComInterface.getClassNumbers().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    isClassNumber = true
                    classNumberR = response
                },
                    {
                    }
                )
        cd.add(disposable)
    }

    /**
     * On success, marks class letters as loaded and keeps the list. Failures are ignored, and
     * listsLoaded retries.
     */
    private fun getClassLetters() {
        val disposable =
            classComInterface.getClassLetters().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    isClassLetter = true
                    classLetterR = response
                },
                    {
                    }
                )
        cd.add(disposable)
    }

    /**
     * Each call builds a fresh adapter and layout manager and then attaches both listeners. Rows
     * therefore always reflect the list passed in, and listForSwipe points at that same list.
     */
    private fun setListView(data: ArrayList<AddParameterData>) {
        listForSwipe = data
        adapter = OrganizerRecyclerViewAdapter(data)
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rv_table_parameters).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_table_parameters).layoutManager =
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        adapter.addBtn = object : AddBtnClickListener {
            override fun onClick(data: AddParameterData) {
                // Stops here until all three lookup lists have arrived; listsLoaded then shows a
                // toast and re-requests them.
                if (!listsLoaded()) return
                val addParameterD = AddParameterDialog()
                val arg = Bundle()
                arg.putInt("addParameterId", data.id)
                // The dialog gets the day index shifted by two, e.g. Monday at index 0 is sent as
                // 2 and Saturday at index 5 as 7.
                arg.putInt("weekDay", idDay + 2)
                // Both class lists are lateinit, set once getClassLetters and getClassNumber have
                // answered, which listsLoaded checks.
                arg.putStringArrayList("classLetterR", classLetterR)
                arg.putStringArrayList("classNumberR", classNumberR)
                arg.putStringArrayList("lessonName", arrayLessonName)
                arg.putIntegerArrayList("lessonId", arrayLessonId)
                // This title marks add mode; the edit branch below passes a different title.
                arg.putString(
                    "addParameterTitle",
                    "Добавить параметры"
                )
                addParameterD.arguments = arg
                fragmentManager?.let { addParameterD.show(it, "add parameter") }
                // The listener is attached after show. A confirmed add goes to setLessonData,
                // which refetches the schedule when it succeeds.
                addParameterD.addBtnClick = object : AddParameterDialogAddBtnClickListener {
                    override fun onClick(d: AddLessonData) {
                        setLessonData(d)
                    }
                }
            }
        }

        // Handles a tap on a row. Its fields go to the dialog in edit mode, and a confirmed edit
        // goes to editLessonData.
        adapter.itemClick = object : MenuItemClickListener {
            override fun onClick(data: AddParameterData) {
                if (!listsLoaded()) return
                // Requires a non-null lessonId on the tapped row; a null value throws
                // NullPointerException.
                getLessonIdParam(data.lessonId!!)
                lessonId = data.lessonId!!
                val addParameterD = AddParameterDialog()
                val arg = Bundle()
                arg.putInt("addParameterId", data.id)
                arg.putInt("weekDay", idDay + 2)
                arg.putStringArrayList("classLetterR", classLetterR)
                arg.putStringArrayList("classNumberR", classNumberR)
                arg.putStringArrayList("lessonName", arrayLessonName)
                arg.putIntegerArrayList("lessonId", arrayLessonId)
                arg.putString("startTime", data.startTime)
                arg.putString("endTime", data.finishTime)
                // coursecode and courseName come from fragment state, not from the tapped row.
                // They hold the last filled slot seen by setAdapter or the last save or edit
                // response, whichever came later.
                arg.putString("courseCode", coursecode)
                arg.putString("courseName", courseName)
                arg.putString("subjectN", data.thing)
                arg.putString("classN", data.classNumber)
                arg.putString("classL", data.classLetter)
                arg.putInt("id", courseId)
                arg.putInt("lessonsId", lessonId)

                arg.putString(
                    "addParameterTitle",
                    "Изменить параметры"
                )
                addParameterD.arguments = arg
                fragmentManager?.let { addParameterD.show(it, "add parameter") }
                addParameterD.editBtnClick = object : EditParameterDialogAddBtnClickListener {
                    override fun onClick(d: EditLessonData) {
                        editLessonData(d)
                    }
                }
            }
        }
    }

    /**
     * True once the class and course lists the lesson dialog needs have come; otherwise the user
     * is told and the missing ones are asked for again.
     */
    private fun listsLoaded(): Boolean {
        if (isClassLetter && isClassNumber && isCourseResponse) return true
        Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
        if (!isClassLetter) getClassLetters()
        if (!isClassNumber) getClassNumber()
        if (!isCourseResponse) getCourseResponse()
        return false
    }

    /**
     * Shows the six slots of day idDay from data. It falls back to defData when data is null or
     * that day has no lessonTemplatesMap. If idDay is outside 0 to 5, no branch matches and the
     * current adapter stays unchanged.
     */
    private fun setAdapter(defData : ArrayList<AddParameterData>, data: ScheduleTemplate?, idDay: Int) {
        if (data != null) {
            val dataWeek = ArrayList<AddParameterData>()
            // Index order is Monday to Saturday, which must match the order of the buttons in
            // ll_week.
            val days = arrayOf(
                data.mondayData,
                data.tuesdayData,
                data.wednesdayData,
                data.thursdayData,
                data.fridayData,
                data.saturdayData
            )

            for (i in 0..5) {
                if (idDay == i) {
                    days[idDay]?.lessonTemplatesMap?.let { lessons ->
                        val lessonList = arrayOf(
                            lessons.firstLesson,
                            lessons.secondLesson,
                            lessons.thirdLesson,
                            lessons.fourthLesson,
                            lessons.fifthLesson,
                            lessons.sixthLesson
                        )
                        // Filled slots become visible rows with times cut to HH:mm; empty slots
                        // become placeholders numbered l + 1. For example, if only the second and
                        // fifth lessons exist, rows 1 to 6 are built and only rows 2 and 5 are
                        // visible.
                        for (l in 0..5) {
                            if (lessonList[l] != null) {
                                val id = lessonList[l]?.id
                                val num = l + 1
                                val startTime = changeTime(lessonList[l]!!.startTime)
                                val finishTime = changeTime(lessonList[l]!!.endTime)
                                val thing = lessonList[l]!!.courseName
                                val classN = lessonList[l]!!.classNumber
                                val classL = lessonList[l]!!.classLetter
                                dataWeek.add(
                                    AddParameterData(
                                        id, num, true, startTime, finishTime, thing, classN, classL
                                    )
                                )
                                // These are overwritten for every filled slot, so after the loop
                                // they hold the values of the day's last filled slot. The this.
                                // prefix is needed because the locals above shadow the fields.
                                coursecode = lessonList[l]!!.courseCode
                                this.startTime = lessonList[l]!!.startTime
                                this.endTime = lessonList[l]!!.endTime
                            } else {
                                dataWeek.add(AddParameterData(null, l + 1, false))
                            }
                        }
                        setListView(dataWeek)
                    } ?: kotlin.run {
                        setListView(defData)
                    }
                }
            }
        } else {
            setListView(defData)
        }
    }

    /**
     * Keeps the first whitespace-separated token and drops the seconds, e.g. "09:30:00" becomes
     * "09:30" and "14:05:00" becomes "14:05". A blank string makes nextToken throw, and an
     * unparseable one makes parse throw.
     */
    private fun changeTime(t: String): String {
        val time = StringTokenizer(t).nextToken()
        val df = SimpleDateFormat("HH:mm:ss")
        val date = df.parse(time)
        val newDF = SimpleDateFormat("HH:mm")
        return newDF.format(date!!).toString()
    }

    /**
     * Fills the quarter spinner with four entries and records the selected one in quarterID.
     */
    private fun setSpinner() {
        val spinnerList = arrayOf(
            getString(R.string.fourth_one_spinner),
            getString(R.string.fourth_two_spinner),
            getString(R.string.fourth_three_spinner),
            getString(R.string.fourth_four_spinner)
        )
        val spinnerListAdapter = ArrayAdapter(requireContext(), R.layout.add_parameter_spinner_item, spinnerList)
        spinnerListAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_fourth).adapter = spinnerListAdapter
        requireView().findViewById<Spinner>(R.id.spinner_fourth).onItemSelectedListener = object : SimpleSelectedListener() {
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, index: Int, id: Long) {
                // Maps position to a quarter number in the range 1 to 4, e.g. the third entry at
                // index 2 gives quarterID 3.
                quarterID = index + 1
            }
        }
    }

    /**
     * Sends a new lesson. On success it keeps the returned course and time fields and refetches
     * every template so the current day is redrawn. On failure it only shows a toast.
     */
    internal fun setLessonData(data: AddLessonData) {
        val disposable =
            classComInterface.setLessonData(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    coursecode = response.courseCode
                    courseName = response.courseName
                    startTime = response.startTime
                    endTime = response.endTime
                    getLessonResponse()
                },
                    {
                        Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
                    }
                )
        cd.add(disposable)
    }

    /**
     * Same flow as setLessonData but for an edited lesson: store the response fields, then refetch
     * the templates, or show a toast on error.
     */
    internal fun editLessonData(data: EditLessonData) {
        val disposable =
            classComInterface.editLessonData(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    coursecode = response.courseCode
                    courseName = response.courseName
                    startTime = response.startTime
                    endTime = response.endTime
                    getLessonResponse()
                },
                    {
                        Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
                    }
                )
        cd.add(disposable)
    }

    /**
     * Drops the listener reference when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        editedListener?.let {
            editedListener = null
        }
    }

    interface OnModelEditedListener {
        fun onChanged()
    }

    /**
     * Requests a lesson's details. Both the answer and any error are discarded here.
     */
    internal fun getLessonIdParam(id: Int) {
        val disposable =
            classComInterface.getLessonIdParam(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {})
        cd.add(disposable)
    }

    /**
     * Refetches the templates whether the delete succeeds or fails, so the list always matches the
     * server afterwards, including a row that was swiped away but not removed.
     */
    internal fun deleteLessonIdParam(id: Int) {
        val disposable =
            classComInterface.deleteLessonIdParam(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getLessonResponse()
                }, {
                    getLessonResponse()
                })
        cd.add(disposable)
    }

    /**
     * One Paint reused for every swipe frame.
     */
    internal val paint = Paint()

    /**
     * Allows swiping left only and no dragging. The handler is attached to the same RecyclerView
     * that setListView fills.
     */
    private fun enableSwipe() {
        val simpleItemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    val pos = viewHolder.adapterPosition
                    // adapterPosition indexes listForSwipe because that list is the one the
                    // current adapter was built from.
                    val element = listForSwipe[pos]
                    // Only filled rows offer deletion. A swiped placeholder just triggers a
                    // refetch, which rebuilds the adapter and puts the row back.
                    if (direction == ItemTouchHelper.LEFT && element.visibility) {
                        val builder = AlertDialog.Builder(view?.context)
                        getLessonIdParam(element.lessonId!!)
                        builder.setTitle(resources.getString(R.string.delete))
                        builder.setMessage(resources.getString(R.string.delete_lesson))
                        builder.setPositiveButton(resources.getString(R.string.ok))
                        { _, _ ->
                            deleteLessonIdParam(element.lessonId!!)
                        }
                        builder.setNegativeButton(resources.getString(R.string.cancel))
                        { _, _ ->
                            builder.setCancelable(true)
                            getLessonResponse()
                        }
                        builder.show()
                        // The refetch starts while the dialog is still open and restores the
                        // swiped row. Confirming later deletes the lesson and refetches again.
                        getLessonResponse()
                    } else {
                        getLessonResponse()
                    }
                }

                // While a row is swiped, draws a coloured rectangle over the uncovered area before
                // the default drawing moves the row.
                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        val itemView = viewHolder.itemView
                        val height = itemView.bottom.toFloat() - itemView.top.toFloat()
                        val width: Float = height / 2

                        // dX is positive while the row is dragged right and negative while it is
                        // dragged left.
                        if (dX > 0) {
                            paint.color = Color.parseColor("#388E3C")
                            val background =
                                RectF(
                                    itemView.left.toFloat(),
                                    itemView.top.toFloat(),
                                    dX,
                                    itemView.bottom.toFloat()
                                )
                            // The paint colour is set per frame because paint is shared between
                            // both branches.
                            c.drawRect(background, paint)
                        } else {
                            // A leftward swipe fills from the row's right edge back by the swipe
                            // distance, e.g. right 1080 and dX -200 give a rectangle from 880 to
                            // 1080.
                            paint.color = Color.parseColor("#D32F2F")
                            val background =
                                RectF(
                                    itemView.right + dX,
                                    itemView.top.toFloat(),
                                    itemView.right.toFloat(),
                                    itemView.bottom.toFloat()
                                )
                            c.drawRect(background, paint)
                        }
                    }
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }
        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_table_parameters))
    }

    private lateinit var vm: ViewModelPos
    /**
     * Null until the first successful getAllScheduleTemplates answer; onClick and the observer
     * pass it to setAdapter as is.
     */
    private var scheduleTemplate: ScheduleTemplate? = null

    /**
     * On success, signals the shared view model with changeFragment(true); on failure, shows a
     * toast.
     */
    private fun setQuarter(quarterId: Int) {
        val disposable =
            classComInterface.setUpQuarter(quarterId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    vm.changeFragment(true)
                }, {
                    Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
                })
        cd.add(disposable)
    }

    override fun onStop() {
        super.onStop()
        // clear disposes every pending request, so no callback reaches requireView after the stop.
        // Unlike dispose, it leaves cd usable for requests added later.
        cd.clear()
    }
}
