/*
 * Runs a registration form that loads regions and courses from ClassComInterface into spinners,
 * loads districts when a region is picked, checks every field and sends the account, then opens
 * the payment screen. Each request posts its result to the main thread. A failure queues a retry
 * closure in actions behind one indefinite snackbar. onStop clears the CompositeDisposable, and
 * doOnDispose records each request still in flight in cancelled so that onStart can send it again.
 * The phone mask listener keeps phoneNumber in step with the phone field, and loadData reads it
 * from there.
 */
package uz.simplex.classcom.ui.uiEnter.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.register_layout.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnBackPressedListener
import uz.simplex.classcom.common.SimpleSelectedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.registerModels.AccountModel
import uz.simplex.classcom.models.retrofitModels.registerModels.CourseModel
import uz.simplex.classcom.models.retrofitModels.registerModels.DistrictModel
import uz.simplex.classcom.models.retrofitModels.registerModels.RegionModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.TermsActivity
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.ConsultantDialogFragment

class RegisterFragment : BaseFragment(), OnBackPressedListener {

    override val layoutRes = R.layout.register_layout
    private val cd = CompositeDisposable()
    private lateinit var classComInterface: ClassComInterface
    /**
     * Retry closures for failed requests; the snackbar's action runs them all and then empties the
     * list.
     */
    private var actions = ArrayList<() -> Unit>()
    // Requests that onStop cancelled while in flight; onStart sends them again.
    private val cancelled = ArrayList<() -> Unit>()
    private var subjectList = ArrayList<CourseModel>()
    private var snackbar: Snackbar? = null
    private var phoneNumber = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNumberStandart()
        classComInterface = ClassComClient.Static.getInstance()
        // Starts each new view with an empty retry queue, so any closures left from an earlier
        // view are dropped.
        actions = ArrayList()
        requestRegions()
        requestCourse()

        btn_registration.setOnClickListener {
            onRegister()
        }

        txt_term_of_use.setOnClickListener {
            activity?.startActivity(Intent(requireActivity(), TermsActivity::class.java))
        }

        ic_back.setOnClickListener {
            activity?.onBackPressed()
        }

        iv_phone.setOnClickListener {
            val alertDialog = ConsultantDialogFragment()
            alertDialog.show(fragmentManager!!, "alertDialog")
        }
    }


    private fun onRegister() {
        // loadData returns null when any check fails, and it has already marked the failing fields
        // by then.
        val accountModel = loadData()
        if (accountModel != null) {
            requestRegisterUser(accountModel)
        } else {
            Toast.makeText(view?.context, "Все поля должно быть заполнено", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRegistered() {
        val fragment = SelectPaymentFragment().apply {
            arguments = Bundle().apply {
                // The login is read from the field again here, after the server accepted it, and
                // is passed on under "paymentLogin".
                putString("paymentLogin", this@RegisterFragment.edt_profile_login.text.toString())
            }
        }
        fragmentManager?.replaceFragment(R.id.container, fragment, false)
    }

    internal fun requestRegisterUser(data: AccountModel) {
        // The request runs on the io scheduler and its callbacks come back on the main thread, so
        // the views and the actions list are only touched from the main thread.
        val disposable = classComInterface.registerUser(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { cancelled.add { requestRegisterUser(data) } }
                .subscribe({
                    onRegistered()
                }, {
                    logException(it) { requestRegisterUser(data) }
                })
        cd.add(disposable)
    }

    internal fun requestRegions() {
        val disposable = classComInterface.getRegions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { cancelled.add { requestRegions() } }
                .subscribe({
                    updateRegions(it)
                }, {
                    logException(it) { requestRegions() }
                })
        cd.add(disposable)
    }

    internal fun requestDistricts(id: Int) {
        // The region's id is captured in both the retry closure and the cancel closure, so a
        // repeated request asks for the same region's districts.
        val disposable = classComInterface.getDistricts(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { cancelled.add { requestDistricts(id) } }
                .subscribe({
                    updateDistrict(it)
                }, {
                    logException(it) { requestDistricts(id) }
                })
        cd.add(disposable)
    }

    internal fun requestCourse() {
        val disposable = classComInterface.getCourses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose { cancelled.add { requestCourse() } }
                .subscribe({
                    // A successful course load empties the retry queue, unless a retry prompt is
                    // waiting on it.
                    if (snackbar == null) actions.clear()
                    updateCourse(it)
                }, {
                    logException(it) { requestCourse() }
                })
        cd.add(disposable)
    }

    /**
     * The adapter holds the list's own objects, so selectedItem later returns the element itself,
     * such as a RegionModel or a String.
     */
    private fun <T> setUpSpinner(sp: Spinner, list: ArrayList<T>) {

        val spinnerArrayAdapter = ArrayAdapter(
                requireContext(), R.layout.add_parameter_spinner_item,
                list
        )
        spinnerArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)

        sp.adapter = spinnerArrayAdapter
    }


    private fun updateCourse(list: ArrayList<CourseModel>) {
        val courseListItems = ArrayList<String?>()
        // subjectList and the spinner share this list, so the placeholder added next also sits at
        // index 0 of subjectList.
        subjectList = list
        list.add(0, CourseModel(name = getString(R.string.select_product3)))

        for (i in list.indices) {
            courseListItems.add(list[i].name)
        }
        setUpSpinner(sp_profile_subject, courseListItems)
    }

    private fun updateRegions(list: ArrayList<RegionModel>) {
        val objectListItems = ArrayList<String>()
        // Until a region is chosen, the district spinner holds only this placeholder string, so
        // its position stays 0 and loadData rejects the form.
        objectListItems.add(getString(R.string.select_product2))
        list.add(0, RegionModel(name = getString(R.string.select_product1)))
        setUpSpinner(sp_profile_region, list)
        setUpSpinner(sp_profile_district, objectListItems)
        sp_profile_region.onItemSelectedListener = object : SimpleSelectedListener() {
            override fun onItemSelected(adapter: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder. For a server list [A, B], the list becomes
                // [placeholder, A, B], and choosing position 2 requests the districts of B.
                if (position != 0) {
                    val item = list[position]
                    requestDistricts(item.id)
                }
            }
        }
    }

    override fun onBack(): Boolean {
        return true
    }

    // Queues the retry action; all queued actions run when "retry" on the snackbar is pressed
    internal fun logException(e: Throwable, retryAction: () -> Unit = {}) {
        // Only the first failure creates and shows a snackbar. Later failures only add their
        // closure, so a single retry press re-runs every request that has failed since then.
        if (snackbar == null) {
            actions.add(retryAction)
            snackbar = Snackbar.make(scroll_view, getString(R.string.internet_msg), Snackbar.LENGTH_INDEFINITE).setAction("retry") {
                onRetry()
            }
            snackbar?.show()
        } else {
            actions.add(retryAction)
        }
    }

    private fun onRetry() {
        // Each closure only subscribes a new request, and its result is posted to the main thread
        // later. So the clear below runs before any new failure can be queued.
        actions.forEach {
            it.invoke()
        }
        // The queue is emptied so that a later retry re-runs only what failed after this one, and
        // clearing the reference lets the next failure show a new snackbar.
        actions.clear()
        snackbar = null
    }


    private fun updateDistrict(list: ArrayList<DistrictModel>) {
        // The placeholder at index 0 keeps position 0 meaning "none chosen", the same rule used
        // for regions.
        list.add(0, DistrictModel(name = getString(R.string.select_product2)))
        setUpSpinner(sp_profile_district, list)
    }

    private fun loadData(): AccountModel? {
        // Each check below runs before the combined test, so one press marks every faulty field at
        // once, not just the first one.
        val name = edt_profile_name.text.toString()
        setMessage(name, edt_profile_name)
        val surname = edt_profile_surname.text.toString()
        setMessage(surname, edt_profile_surname)
        val login = edt_profile_login.text.toString()
        setLoginLanguage(login, edt_profile_login)
        checkPhoneNumber(phoneNumber, edt_profile_phone)
        val password = edt_profile_password.text.toString()
        setPasswordMessage(password, edt_profile_password)
        val againPassword = edt_profile_add_again_password.text.toString()
        setMessagePassConfirm(password, againPassword, edt_profile_add_again_password)
        // The positions are checked against 0 to rule out the placeholders added in updateCourse,
        // updateRegions and updateDistrict.
        val subIndex = sp_profile_subject.selectedItemPosition
        val regionIndex = sp_profile_region.selectedItemPosition

        if (sp_profile_district.selectedItemPosition != 0 &&
                regionIndex != 0 && subIndex != 0 && isAcceptedAgreement() &&
                name != "" && surname != "" && login != "" && !isMatchCyrillic(login) && phoneNumber != "" &&
                password.length >= 5 && againPassword == password) {

            var course: CourseModel? = null
            var i = 0
            // The course is found by matching the selected name against subjectList. The loop does
            // not stop at the first match, so the last course with that name is used.
            val index = sp_profile_subject.selectedItem
            while (i < subjectList.size) {
                if (subjectList[i].name == index) {
                    course = subjectList[i]
                }
                i++
            }

            // These casts are only reached when both positions are non-zero. At that point both
            // adapters hold model objects, and not the district spinner's placeholder string.
            val model = sp_profile_region.selectedItem as RegionModel

            val district = sp_profile_district.selectedItem as DistrictModel
            return AccountModel(course!!.id, course.name, district.id, district.name,
                    name,"ru",surname, login,againPassword, phoneNumber, model.id, model.name)
        }
        return null
    }

    private fun setMessage(str: String, edt: EditText) {
        if (str.isEmpty()) {
            edt.error = resources.getString(R.string.msg)
        }
    }

    private fun setLoginLanguage(str: String, edt: EditText) {
        // A single Cyrillic character anywhere in the login is enough to reject it.
        if (str.isEmpty() || isMatchCyrillic(str)) {
            edt.error = resources.getString(R.string.msg_login_reg)
        }
    }

    private fun setMessagePassConfirm(password: String, passwordConfirm: String, edt: EditText) {
        when {
            passwordConfirm.isEmpty() -> edt.error = resources.getString(R.string.msg)
            password != passwordConfirm -> edt.error = resources.getString(R.string.confirm_msg)
        }
    }

    private fun checkPhoneNumber(phoneNumber: String, edt: EditText) {
        when {
            phoneNumber.isEmpty() -> edt.error = resources.getString(R.string.msg)
            !phoneNumber.startsWith("9989") && phoneNumber.length < 12 -> edt.error = resources.getString(R.string.phone_msg)
        }
    }

    private fun isAcceptedAgreement(): Boolean {
        // The toast is shown as a side effect each time loadData reaches this check, even when
        // other fields have already failed.
        if (!check_user.isChecked) {
            Toast.makeText(view?.context, resources.getText(R.string.checkBox_msg), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Shows again the retry prompt that onStop dismissed and re-sends what it cancelled.
        snackbar?.show()
        cancelled.forEach {
            it.invoke()
        }
        cancelled.clear()
    }

    override fun onStop() {
        super.onStop()
        // dismiss hides the snackbar but keeps the reference, so onStart can show it again and
        // later failures keep queuing behind it.
        snackbar?.dismiss()
        // clear() cancels in-flight requests (onStart sends them again) but leaves cd usable for
        // the requests made when the view is created again.
        cd.clear()
    }

    private fun isMatchCyrillic(rawString: String): Boolean {
        // U+0400 to U+04FF is the Unicode Cyrillic block, and containsMatchIn looks for a match
        // anywhere in the string, not the whole string.
        val pattern = "[\u0400-\u04ff]".toRegex()
        return pattern.containsMatchIn(rawString)
    }

    private fun setPasswordMessage(str: String, edt: EditText) {
        when {
            // An empty password gets the generic "required" message, not the length message. Five
            // characters is the same minimum that loadData enforces.
            str.isEmpty() -> edt.error = resources.getString(R.string.msg)
            str.length < 5 -> edt.error = resources.getString(R.string.password_msg)
        }
    }

    private fun setNumberStandart() {
        // The fixed "998" is the only prefix the field accepts. The PREFIX strategy only affects
        // the choice among masks, and affineFormats is empty here, so only the main mask applies.
        val listener: MaskedTextChangedListener = MaskedTextChangedListener.installOn(
                edt_profile_phone,
                "998 ([00]) [000]-[00]-[00]",
                affineFormats = emptyList(),
                affinityCalculationStrategy = AffinityCalculationStrategy.PREFIX,
                valueListener = object : MaskedTextChangedListener.ValueListener {
                    override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
                        if (maskFilled) {
                            // extractedValue holds only the nine bracketed digits, because the
                            // fixed "998" in the mask is not extracted, so it is added back here.
                            // For example, typing 901234567 stores "998901234567". phoneNumber is
                            // only set once every slot of the mask is filled, and emptied again
                            // when one is not.
                            phoneNumber = "998" + extractedValue
                        } else {
                            phoneNumber = ""
                        }
                    }
                }
        )
        // The hint is the placeholder that the library builds from the mask, so it shows the
        // expected layout of the number.
        edt_profile_phone.hint = listener.placeholder()
    }

}
