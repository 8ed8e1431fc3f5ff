/*
 * Shows a dialog that adds a lesson, or edits one when a courseCode argument is given, and hands
 * the result to a listener. onViewCreated reads the arguments and fills three spinners. In edit
 * mode it also preselects the spinners and shows the stored times. The time rows open pickers
 * whose listeners store a Calendar and call setInitialTime, which uses startOrFinishTime to choose
 * the row to update. On the add button, spinner positions index the argument lists and picked
 * times are padded by changeTime. The built AddLessonData or EditLessonData goes to addBtnClick or
 * editBtnClick before the dialog closes, but add mode first needs both times picked.
 */
package uz.simplex.classcom.dialogs

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.StringTokenizer

import uz.simplex.classcom.R
import uz.simplex.classcom.common.AddParameterDialogAddBtnClickListener
import uz.simplex.classcom.common.EditParameterDialogAddBtnClickListener
import uz.simplex.classcom.models.retrofitModels.AddLessonData
import uz.simplex.classcom.models.retrofitModels.EditLessonData
import uz.simplex.classcom.ui.global.BaseDialog
import uz.simplex.classcom.ui.global.cache.CacheData

/**
 * Expects its arguments Bundle to hold the lessonName, classNumberR and classLetterR string lists;
 * onViewCreated unwraps them with !!, so a missing list throws.
 */
class AddParameterDialog : BaseDialog() {

    /**
     * Theme value compared with CacheData's appTheme to decide whether the spinner backgrounds are
     * tinted black.
     */
    private var classicTheme = 1
    private val layoutRes = R.layout.add_parameter_dialog
    /**
     * Both data objects are assigned inside the add-button handler and read only there, right
     * after being built.
     */
    private lateinit var data: AddLessonData
    private lateinit var editData: EditLessonData
    /**
     * Which time row opened the last picker: 0 none, 1 start, 2 finish; setInitialTime reads it to
     * choose the text views to update.
     */
    private var startOrFinishTime = 0
    /**
     * Null until the user confirms a picker; in edit mode a null time means the original startTime
     * or endTime argument is kept.
     */
    private var dateStartTime: Calendar? = null
    private var dateFinishTime: Calendar? = null
    /**
     * Positions in the spinner lists that match the classN, classL and subjectN arguments, set in
     * onViewCreated; they stay 0, the first item, when nothing matches.
     */
    private var classN = 0
    private var classL = 0
    private var subjectN = 0
    /**
     * Called with the new lesson in add mode; onAttach fills it when the host context implements
     * the interface.
     */
    var addBtnClick: AddParameterDialogAddBtnClickListener? = null
    /**
     * Called with the edited lesson; onAttach does not set it, so it has to be assigned by whoever
     * shows the dialog.
     */
    var editBtnClick: EditParameterDialogAddBtnClickListener? = null

    override fun getLayoutRes(): Int {
        return layoutRes

    }

    @SuppressWarnings("Deprecation")
    override fun onResume() {
        super.onResume()
        // Sized in onResume, once the dialog window exists; the !! throws if the fragment has no
        // dialog.
        val dialogWidth = resources.getDimensionPixelSize(R.dimen.dialog_fragment_width)
        val dialogHeight = resources.getDimensionPixelSize(R.dimen.dialog_fragment_height)
        dialog?.window!!.setLayout(dialogWidth, dialogHeight)
    }
    @SuppressWarnings("Deprecation")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is removed before super inflates the content, since requestFeature
        // must come before any content is added to the window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values read with getInt come back 0 when the key is absent, while getString gives null;
        // courseCode being non-null is what switches the dialog into edit mode.
        val lessonIdR = arguments?.getIntegerArrayList("lessonId")
        val addParameterId = arguments?.getInt("addParameterId")
        val courseNameR = arguments?.getString("courseName")
        val weekDay = arguments?.getInt("weekDay")
        val startTime = arguments?.getString("startTime")
        val endTime = arguments?.getString("endTime")
        val courseCode = arguments?.getString("courseCode")
        val lessonsId = arguments?.getInt("lessonsId")
        // These locals shadow the fields of the same names; the loops below write the fields
        // through this.
        val subjectN = arguments?.getString("subjectN")
        val classL = arguments?.getString("classL")
        val classN = arguments?.getString("classN")
        val title = requireView().findViewById<TextView>(R.id.tv_title)
        title.text = arguments?.getString("addParameterTitle")
        val lessonNameR = arguments?.getStringArrayList("lessonName")!!
        val lessonAdapter = requireView().findViewById<Spinner>(R.id.sp_thing)
        setSpinners(lessonAdapter, lessonNameR)
        val classNumberR = arguments?.getStringArrayList("classNumberR")!!
        val classAdapter = requireView().findViewById<Spinner>(R.id.sp_class)
        setSpinners(classAdapter,classNumberR)
        val classLetterR = arguments?.getStringArrayList("classLetterR")!!
        val classLetterAdapter = requireView().findViewById<Spinner>(R.id.sp_letter)
        setSpinners(classLetterAdapter,classLetterR)
        requireView().findViewById<TextView>(R.id.tv_cancel_btn).setOnClickListener {
            dismiss()
        }
            // Finds the position of each argument value in its list, e.g. classLetterR [A, B, C]
            // with classL "B" gives this.classL = 1; if a value appears twice the last position
            // wins.
            for (i in lessonNameR.indices) {
                if (lessonNameR[i] == subjectN) this.subjectN = i
            }
            for (i in classLetterR.indices) {
                if (classLetterR[i] == classL) this.classL = i
            }
            for (i in classNumberR.indices) {
                if (classNumberR[i] == classN) this.classN = i
            }

        // Edit mode shows the stored times as given and preselects the spinners; startTime and
        // endTime must be present or the !! throws.
        if (courseCode != null) {
            requireView().findViewById<TextView>(R.id.tv_start_time_text).text = startTime!!
            requireView().findViewById<TextView>(R.id.tv_finish_time_text).text = endTime!!
            requireView().findViewById<Spinner>(R.id.sp_thing).setSelection(this.subjectN)
            requireView().findViewById<Spinner>(R.id.sp_class).setSelection(this.classN)
            requireView().findViewById<Spinner>(R.id.sp_letter).setSelection(this.classL)

        }
        // Add mode needs both pickers used; edit mode accepts any combination and falls back to
        // the stored times.
        requireView().findViewById<TextView>(R.id.tv_add_btn).setOnClickListener {
            if (dateStartTime != null && dateFinishTime != null && courseCode == null) {
                // ArrayAdapter item ids equal positions, so selectedItemId indexes the list that
                // filled that spinner, and lessonIdR is expected to line up with lessonName
                // position by position.
                data = AddLessonData(lessonIdR!![requireView().findViewById<Spinner>(R.id.sp_thing).selectedItemId.toInt()],
                    null,
                    changeTime(calendarToString(dateFinishTime!!)),
                    null,
                    classLetterR[requireView().findViewById<Spinner>(R.id.sp_letter).selectedItemId.toInt()],
                    classNumberR[requireView().findViewById<Spinner>(R.id.sp_class).selectedItemId.toInt()],
                    addParameterId.toString(),
                    changeTime(calendarToString(dateStartTime!!)),
                    weekDay!!
                )
                addBtnClick?.onClick(data)
            }
            else if (courseCode != null) {
                // The four branches differ only in which times come from the pickers; an untouched
                // time reuses the argument with ":00" appended, e.g. "08:30" becomes "08:30:00",
                // the same HH:mm:ss form changeTime produces.
                if (dateStartTime != null && dateFinishTime != null) {
                    editData = EditLessonData(
                        courseCode,
                        lessonIdR!![requireView().findViewById<Spinner>(R.id.sp_thing).selectedItemId.toInt()],
                        courseNameR!!,
                        changeTime(calendarToString(dateFinishTime!!)),
                        lessonsId!!,
                        classLetterR[requireView().findViewById<Spinner>(R.id.sp_letter).selectedItemId.toInt()],
                        classNumberR[requireView().findViewById<Spinner>(R.id.sp_class).selectedItemId.toInt()],
                        null,
                        addParameterId!!,
                        changeTime(calendarToString(dateStartTime!!)),
                        null
                    )
                } else if (dateStartTime != null && dateFinishTime == null) {
                    editData = EditLessonData(
                        courseCode,
                        lessonIdR!![requireView().findViewById<Spinner>(R.id.sp_thing).selectedItemId.toInt()],
                        courseNameR!!,
                        "$endTime:00",
                        lessonsId!!,
                        classLetterR[requireView().findViewById<Spinner>(R.id.sp_letter).selectedItemId.toInt()],
                        classNumberR[requireView().findViewById<Spinner>(R.id.sp_class).selectedItemId.toInt()],
                        null,
                        addParameterId!!,
                        changeTime(calendarToString(dateStartTime!!)),
                        null
                    )
                } else if (dateStartTime == null && dateFinishTime != null) {
                    editData = EditLessonData(
                        courseCode,
                        lessonIdR!![requireView().findViewById<Spinner>(R.id.sp_thing).selectedItemId.toInt()],
                        courseNameR!!,
                        changeTime(calendarToString(dateFinishTime!!)),
                        lessonsId!!,
                        classLetterR[requireView().findViewById<Spinner>(R.id.sp_letter).selectedItemId.toInt()],
                        classNumberR[requireView().findViewById<Spinner>(R.id.sp_class).selectedItemId.toInt()],
                        null,
                        addParameterId!!,
                        "$startTime:00",
                        null
                    )
                } else {
                    editData = EditLessonData(
                        courseCode,
                        lessonIdR!![requireView().findViewById<Spinner>(R.id.sp_thing).selectedItemId.toInt()],
                        courseNameR!!,
                        "$endTime:00",
                        lessonsId!!,
                        classLetterR[requireView().findViewById<Spinner>(R.id.sp_letter).selectedItemId.toInt()],
                        classNumberR[requireView().findViewById<Spinner>(R.id.sp_class).selectedItemId.toInt()],
                        null,
                        addParameterId!!,
                        "$startTime:00",
                        null
                    )
                }
                // Sent only in edit mode; the dialog then closes below.
                editBtnClick?.onClick(editData)
            }
            else {
                // Reached only in add mode with a time missing; returning skips dismiss so the
                // user can still pick the time.
                requireView().findViewById<TextView>(R.id.dialog_error).setText(R.string.add_time)
                return@setOnClickListener
            }

            // Dismisses only after one of the listeners has received its data.
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_start_time_btn).setOnClickListener {
            // dateStartTime is set by the listener only, so a picker closed without a choice leaves
            // the time as it was.
            // The picker opens at 08:00 in 24-hour mode.
            TimePickerDialog(
                activity,
                R.style.TimePickerTheme,
                startTimeListener,
                8,
                0,
                true
            ).show()
            // Set right after show() because the picker does not block; its listener runs only
            // when the user confirms, and by then this flag names the start row.
            startOrFinishTime = 1
            // Clears any earlier missing-time error.
            requireView().findViewById<TextView>(R.id.dialog_error).text = ""
        }
        requireView().findViewById<LinearLayout>(R.id.ll_finish_time_btn).setOnClickListener {
            TimePickerDialog(
                activity,
                R.style.TimePickerTheme,
                finishTimeListener,
                8,
                0,
                true
            ).show()
            // Marks the finish row for setInitialTime before the user confirms a time.
            startOrFinishTime = 2
            requireView().findViewById<TextView>(R.id.dialog_error).text = ""
        }
            // With the classic theme the three spinner backgrounds are tinted black with SRC_ATOP.
            if (CacheData.Statics.cacheData.appTheme == classicTheme) {
                requireView().findViewById<Spinner>(R.id.sp_thing).background.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<Spinner>(R.id.sp_class).background.setColorFilter(resources.getColor(R.color.black),PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<Spinner>(R.id.sp_letter).background.setColorFilter(resources.getColor(R.color.black),PorterDuff.Mode.SRC_ATOP)
            }

    }

    /**
     * Creates dateStartTime (or dateFinishTime) only once a time is chosen.
     */
    private var startTimeListener: TimePickerDialog.OnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            dateStartTime = Calendar.getInstance()
            // Calendar.getInstance() supplies today's date and the current seconds; only hour and
            // minute are replaced, which is all calendarToString shows.
            dateStartTime!![Calendar.HOUR_OF_DAY] = hour
            dateStartTime!![Calendar.MINUTE] = minute
            // setInitialTime relies on startOrFinishTime still being 1 here, so it writes the
            // start row.
            setInitialTime()
        }
    private var finishTimeListener: TimePickerDialog.OnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            dateFinishTime = Calendar.getInstance()
            dateFinishTime!![Calendar.HOUR_OF_DAY] = hour
            dateFinishTime!![Calendar.MINUTE] = minute
            // Writes the finish row, as startOrFinishTime was set to 2 when this picker opened.
            setInitialTime()
        }

    /**
     * Uses the custom item layout for the closed spinner and appcompat's simple dropdown layout
     * for the open list; items keep the list's order, so positions match the argument lists.
     */
    private fun setSpinners(sp: Spinner, list: ArrayList<String>) {
        val statusAdapter =
            ArrayAdapter(requireActivity(), R.layout.add_parameter_spinner_item, list)
        statusAdapter.setDropDownViewResource(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item)
        sp.adapter = statusAdapter
    }

    /**
     * Formats the time of day only, in 24-hour form whatever the device's setting, e.g. "9:05" or
     * "14:05", so changeTime can pad it to HH:mm:ss.
     */
    private fun calendarToString(calendar: Calendar): String {
        return DateUtils.formatDateTime(
            activity,
            calendar.timeInMillis,
            DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR
        )
    }

    /**
     * Shows the picked time in the row named by startOrFinishTime and replaces that row's caption
     * with the start or finish label; for any other value nothing changes.
     */
    private fun setInitialTime() {
        when (startOrFinishTime) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_start_time_text).text =
                    calendarToString(dateStartTime!!)
                requireView().findViewById<TextView>(R.id.tv_start_time_top_text).text =
                    getString(R.string.add_parameter_dialog_time_start_text)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_finish_time_text).text =
                    calendarToString(dateFinishTime!!)
                requireView().findViewById<TextView>(R.id.tv_finish_time_top_text).text =
                    getString(R.string.add_parameter_dialog_time_finish_text)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the add listener is taken from the host; a host that does not implement it leaves
        // addBtnClick as it was.
        if (context is AddParameterDialogAddBtnClickListener) {
            addBtnClick = context
        }
    }

    /**
     * Pads the H:mm or HH:mm text from calendarToString to HH:mm:ss: "9:05" (length 4) becomes
     * "09:05:00" and "14:05" (length 5) becomes "14:05:00"; any other length is returned
     * unchanged.
     */
    fun changeTime(time: String): String {
        var timeR = time
        if (time.length == 4) timeR = "0$time:00"
        if (time.length == 5) timeR = "$time:00"
        return timeR
    }
    @SuppressLint("SimpleDateFormat")
    private fun changeTimeToString(time: String): String {
        val string = StringTokenizer(time) //parces into words
        val tim = string.nextToken()
        val inputFormat = SimpleDateFormat("hh:mm:ss")
        val outputFormat = SimpleDateFormat("hh:mm")
        val formattedTime = inputFormat.parse(tim)
        return outputFormat.format(formattedTime!!).toString()
    }

}
