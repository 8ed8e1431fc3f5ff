/*
 * Runs the password-recovery screen: the user types a phone number into a masked field, and a
 * complete number is sent to the forgotPassword endpoint. A successful reply supplies a login and
 * phone, which are passed as arguments to CheckSmsForgetPasswordFragment. Requests live in one
 * CompositeDisposable that onStop clears; each cleared request leaves a retry in cancelled, and
 * onStart runs those retries. A separate expandable panel lists regional consultants built from
 * three parallel lists, and tapping one opens a Telegram link. The panel's open state in isExpand
 * is shared by the toggle handler, the item handler and onBack.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import net.cachapa.expandablelayout.ExpandableLayout

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnBackPressedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.registerModels.PhoneNumberModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiEnter.enter.adapter.ConstAdapter
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel

class ForgotPasswordFragment : BaseFragment(), ConstAdapter.OnItemClickListener,
    View.OnClickListener, OnBackPressedListener {
    private lateinit var classComInterface: ClassComInterface
    /**
     * Holds every in-flight forgotPassword subscription, so onStop can cancel them all at once.
     */
    private val cd : CompositeDisposable = CompositeDisposable()
    // Requests that onStop cancelled while in flight; onStart sends them again.
    private val cancelled = ArrayList<() -> Unit>()
    /**
     * login and phoneNumberUser are assigned only in the success callback of setForgotPhoneNumber,
     * so reading them before a reply arrives throws.
     */
    lateinit var login : String
    lateinit var phoneNumber : String
    lateinit var phoneNumberUser : String
    private var constList = ArrayList<ConsultantsModel>()
    private var isExpand: Boolean = false
    /**
     * area, name and telegramNickName are read by the same index in loadDataList, so entry i of
     * each list describes one consultant; name and telegramNickName must be at least as long as
     * area.
     */
    private val area: ArrayList<Int> = arrayListOf(
        R.string.text_kkap,
        R.string.text_andijan,
        R.string.text_buxara,
        R.string.text_djizzak,
        R.string.text_kashka,
        R.string.text_navai,
        R.string.text_namangan,
        R.string.text_samarkand,
        R.string.text_surkhandarya,
        R.string.text_sirdarya,
        R.string.text_tashkent,
        R.string.text_tash,
        R.string.text_fergana,
        R.string.text_khorazm
    )
    private val name: ArrayList<Int> = arrayListOf(
        R.string.name1,
        R.string.name2,
        R.string.name3,
        R.string.name4,
        R.string.name5,
        R.string.name6,
        R.string.name7,
        R.string.name8,
        R.string.name9,
        R.string.name10,
        R.string.name11,
        R.string.name12,
        R.string.name13,
        R.string.name1
    )

    private val telegramNickName: ArrayList<String> = arrayListOf(
        "consultant_a",
        "consultant_b",
        "consultant_c",
        "consultant_d",
        "consultant_e",
        "consultant_f",
        "consultant_g",
        "consultant_d",
        "consultant_e",
        "consultant_h",
        "consultant_i",
        "consultant_j",
        "consultant_b",
        "consultant_a"
    )
    private lateinit var adapter: ConstAdapter
    /**
     * One Bundle is reused for every navigation, and putString overwrites the two keys each time.
     */
    private val bundle = Bundle()
    // is "000" while the phone mask is not filled completely
    var number = "000"

    override val layoutRes: Int = R.layout.forgot_password_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()
        setNumberStandart()

        // The request starts only after the button's progress animation has begun, inside the
        // startAnimation callback. An incomplete number shows an error on the field instead.
        requireView().findViewById<CircularProgressButton>(R.id.btn_next).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (number != "000") {
                    requireView().findViewById<CircularProgressButton>(R.id.btn_next)
                        .startAnimation {
                            // The background drawable is set again once the animation starts.
                            requireView().findViewById<CircularProgressButton>(R.id.btn_next).background =
                                resources.getDrawable(R.drawable.background_button_enter)
                            setForgotPhoneNumber(number)
                        }
                } else {
                    requireView().findViewById<EditText>(R.id.edt_phone_number).error =
                        resources.getString(R.string.msg)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_back2).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // Goes back to the previous screen without sending anything.
                fragmentManager?.popBackStack()
            }
        })



        // All three views share the panel toggle in onClick(View).
        requireView().findViewById<ImageView>(R.id.ic_cons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cons).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_drop_down).setOnClickListener(this)
    }

    /**
     * Sends the twelve-digit number on an IO thread and handles the result on the main thread. On
     * success the reply's login and phone are stored, the app navigates, and the button animation
     * is reverted. On failure the animation is reverted and a toast appears. The t!! assertion
     * throws if the reply is null.
     */
    private fun setForgotPhoneNumber(phoneNumber: String) {
        cd.add(classComInterface.forgotPassword(phoneNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { cancelled.add { setForgotPhoneNumber(phoneNumber) } }
            .subscribe(object : Consumer<PhoneNumberModel>{
                override fun accept(t: PhoneNumberModel?) {
                    login = t!!.login
                    phoneNumberUser = t.phone
                    sendMessage(login, phoneNumberUser)
                    requireView().findViewById<CircularProgressButton>(R.id.btn_next).revertAnimation()
                }
            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable?) {
                    requireView().findViewById<CircularProgressButton>(R.id.btn_next).revertAnimation()
                    Toast.makeText(requireContext(), resources.getString(R.string.msg_forgot), Toast.LENGTH_SHORT).show()
                }
            }))
    }

    /**
     * The SMS-check screen receives its data under the keys "userLogin" and "userPhoneNumber".
     */
    private fun sendMessage(login: String,phoneNumber: String) {
        bundle.putString("userLogin", login)
        bundle.putString("userPhoneNumber", phoneNumber)
        val checkSmsForgetPasswordFragment = CheckSmsForgetPasswordFragment()
        checkSmsForgetPasswordFragment.arguments = bundle
        fragmentManager?.replaceFragment(R.id.container,checkSmsForgetPasswordFragment,true)
    }

    /**
     * The mask has nine digit slots after the fixed 998 prefix: two in brackets, then three, two
     * and two. Only when all nine are typed does the listener report maskFilled. The empty
     * affine-format list means only this one mask is used. The field's hint is set to the mask's
     * placeholder text.
     */
    private fun setNumberStandart() {
        val numberListener = MaskedTextChangedListener.installOn(
            requireView().findViewById<EditText>(R.id.edt_phone_number),
            "998 ([00]) [000]-[00]-[00]",
            emptyList(),
            AffinityCalculationStrategy.PREFIX,
            object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(
                    maskFilled: Boolean,
                    extractedValue: String,
                    formattedValue: String
                ) {
                    // The mask's fixed "998" prefix is not part of extractedValue, so it is added
                    // back here. For example, typing 90 123-45-67 gives extractedValue "901234567"
                    // and number "998901234567". number goes back to "000" when the mask is not
                    // completely filled.
                    if (maskFilled) number = "998$extractedValue" else number = "000"
                }
            }
        )
        requireView().findViewById<EditText>(R.id.edt_phone_number).hint =
            numberListener.placeholder()
    }

    /**
     * Each stored retry subscribes again into cd. Clearing the list afterwards means each
     * cancelled request is resent only once per restart.
     */
    override fun onStart() {
        super.onStart()
        cancelled.forEach { it.invoke() }
        cancelled.clear()
    }

    override fun onStop() {
        super.onStop()
        // Pending requests are dropped on stop so their callbacks never touch the view afterwards;
        // onStart sends them again.
        // clear() keeps the container usable, so later requests can still be added to it.
        cd.clear()
    }

    /**
     * The nickname is taken from constList at pos, not from d. The panel is collapsed before a
     * telegram.me URL is opened with ACTION_VIEW.
     */
    override fun onClick(d: ConsultantsModel, consL: View, pos: Int) {
        val telegramNickName = constList[pos].telegramNickname
        requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
        requireView().findViewById<ImageView>(R.id.ic_drop_down)
            .setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
        isExpand = false
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/$telegramNickName")))
        Log.d("ChecktelegremNickName", telegramNickName)
    }

    /**
     * Toggles the panel. Each time it opens, constList is emptied and rebuilt, so it always holds
     * one entry per area (14) instead of growing with every opening.
     */
    override fun onClick(v: View?) {
        if (!isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(true)
            requireView().findViewById<ImageView>(R.id.ic_drop_down)
                .setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
            isExpand = true
            constList.clear()
            loadDataList()
        } else {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down)
                .setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
        }
    }

    /**
     * Builds one ConsultantsModel per area index from the resolved area string, the resolved name
     * string and the raw nickname. It then gives the RecyclerView a new ConstAdapter bound to that
     * list. Nested scrolling is turned off for the RecyclerView.
     */
    private fun loadDataList() {
        for (position in area.indices) {
            constList.add(
                ConsultantsModel(
                    resources.getString(area[position]),
                    resources.getString(name[position]),
                    telegramNickName[position]
                )
            )
        }

        requireView().findViewById<RecyclerView>(R.id.list_const).isNestedScrollingEnabled = false
        adapter = ConstAdapter(this, constList)
        requireView().findViewById<RecyclerView>(R.id.list_const).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_const).adapter = adapter
    }

    /**
     * Returns false when the press was used to collapse an open consultant panel. Returns true
     * when the panel was already closed.
     */
    override fun onBack(): Boolean {
        var onBackRes = true
        if (isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down)
                .setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
            onBackRes = false
        }
        return onBackRes
    }

}
