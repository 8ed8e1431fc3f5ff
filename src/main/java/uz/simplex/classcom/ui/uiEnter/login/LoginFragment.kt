/*
 * Runs the login screen and a pull-down list of regional consultants. The enter button checks that
 * both fields are filled in, then calls authenticateUser through Rx: the request runs on the io
 * scheduler and its result is handled on the main thread. On success the login and token are
 * cached and the host activity is told through EnterBtnClickListener. The list is rebuilt from
 * three index-aligned arrays each time it opens, and a tap on a row opens a Telegram link. The
 * isExpand flag must stay in step with the layout's expanded state, so both click handlers and
 * onBack update all three together.
 */
package uz.simplex.classcom.ui.uiEnter.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.cachapa.expandablelayout.ExpandableLayout

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.common.EnterBtnClickListener
import uz.simplex.classcom.common.OnBackPressedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.authenticateModels.AuthenticateModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiEnter.enter.adapter.ConstAdapter
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel

class LoginFragment: BaseFragment(), ConstAdapter.OnItemClickListener, View.OnClickListener,
        OnBackPressedListener {

    override val layoutRes: Int = R.layout.login_fragment
    /**
     * Holds the current authenticate subscription; each tap on the enter button replaces it, and
     * onDestroyView disposes whichever one is stored.
     */
    private var disposable: Disposable? = null
    /**
     * True while the consultant list is expanded; it decides whether a header tap opens or closes
     * the list and whether onBack handles the press.
     */
    private var isExpand: Boolean = false
    /**
     * Written by loadData; getToken reads the login field again instead of using this value.
     */
    private lateinit var login: String
    /**
     * Cleared and refilled on every expand, so it always holds one entry per area; item taps index
     * into it by adapter position.
     */
    private var constList: ArrayList<ConsultantsModel> = ArrayList()
    private lateinit var adapter: ConstAdapter
    /**
     * Request body for authenticateUser; it starts as a placeholder and is replaced only when both
     * fields are filled in.
     */
    private lateinit var data: AuthenticateModel


    // Region, consultant name and Telegram nickname lists share the same indices
    private val area = arrayListOf(
        R.string.text_kkap, R.string.text_andijan, R.string.text_buxara,
        R.string.text_djizzak, R.string.text_kashka,
        R.string.text_navai, R.string.text_namangan,
        R.string.text_samarkand, R.string.text_surkhandarya, R.string.text_sirdarya,
        R.string.text_tashkent, R.string.text_tash,
        R.string.text_fergana, R.string.text_khorazm
    )

    private val name: ArrayList<Int> = arrayListOf(
        R.string.name1, R.string.name2, R.string.name3, R.string.name4,
        R.string.name5, R.string.name6, R.string.name7, R.string.name8, R.string.name9, R.string.name10,
        R.string.name11, R.string.name12, R.string.name13, R.string.name1
    )

    /**
     * loadDataList walks area.indices and indexes this list and name with the same j, so both must
     * be at least as long as area (14 entries each here).
     */
    private val telegramNickName: ArrayList<String> = arrayListOf(
        "consultant_one", "consultant_two", "consultant_three", "consultant_four",
        "consultant_five","consultant_six", "consultant_seven",
        "consultant_four", "consultant_five",
        "consultant_eight", "consultant_nine", "consultant_ten",
        "consultant_two", "consultant_one"
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives data a value before any tap, so the lateinit field is always set even if
        // validation fails.
        data = AuthenticateModel("", true, "")
        val api = ClassComClient.Static.getInstance()
        requireView().findViewById<CircularProgressButton>(R.id.button_enter).setOnClickListener {
            // Validation runs inside the animation callback; if a field is empty the button
            // reverts at once and no request is sent.
            requireView().findViewById<CircularProgressButton>(R.id.button_enter).startAnimation {
                requireView().findViewById<CircularProgressButton>(R.id.button_enter).background = resources.getDrawable(R.drawable.background_button_enter)
                if (loadData()) {
                    getToken(api)
                } else
                    requireView().findViewById<CircularProgressButton>(R.id.button_enter).revertAnimation()
            }
        }
        requireView().findViewById<TextView>(R.id.forgotten_password).setOnClickListener {
            fragmentManager?.replaceFragment(R.id.container, ForgotPasswordFragment(), true)
        }
        // All three header views route to onClick(View), so tapping any of them toggles the list.
        requireView().findViewById<ImageView>(R.id.ic_cons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cons).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_drop_down).setOnClickListener(this)
    }

    /**
     * Returns true only when password and login are both non-empty; e.g. password "abc" with an
     * empty login returns false and leaves data unchanged.
     */
    private fun loadData(): Boolean {
        val password = requireView().findViewById<TextInputEditText>(R.id.edit_password_text).text.toString()
        login = requireView().findViewById<TextInputEditText>(R.id.edit_login_text).text.toString()
        var b = false
        if (password.isNotEmpty())
            if (login.isNotEmpty()) {
                data = AuthenticateModel(password,true, login)
                b = true
            }
        return b
    }

    /**
     * Set only if the host context implements EnterBtnClickListener; otherwise it stays null, and
     * a successful login still caches the token but notifies no one.
     */
    private var click: EnterBtnClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is EnterBtnClickListener) {
            click = context
        }
    }

    /**
     * Stores the subscription in disposable so onDestroyView can cancel a reply that arrives after
     * the view is gone.
     */
    private fun getToken(classComInterface: ClassComInterface) {
        disposable = classComInterface.authenticateUser(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a non-null token is cached and reported to the host; the login stored is
                // read from the field at response time. A reply without one fails like an error.
                if (it.idToken != null) {
                    CacheData.Statics.cacheData.setUserLogin(
                        requireView().findViewById<TextInputEditText>(R.id.edit_login_text).text.toString(),
                        it.idToken
                    )
                    Log.d("CheckTokenService", "Token received")
                    click?.onClick()
                    requireView().findViewById<CircularProgressButton>(R.id.button_enter).revertAnimation()
                    Timber.d("Token received")
                } else {
                    Toast.makeText(view?.context,resources.getString(R.string.msg_login),Toast.LENGTH_LONG).show()
                    requireView().findViewById<CircularProgressButton>(R.id.button_enter).revertAnimation()
                }
            }, {
                // Network or parsing errors show the same message as a reply without a token, and
                // the button is reverted so the user can try again.
                Toast.makeText(view?.context,resources.getString(R.string.msg_login),Toast.LENGTH_LONG).show()
                requireView().findViewById<CircularProgressButton>(R.id.button_enter).revertAnimation()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A reply that arrives after the view is gone is dropped; its callbacks need the view.
        disposable?.dispose()
    }

    /**
     * Reads the nickname from constList at pos rather than from d; the list is collapsed and the
     * flag cleared before the Telegram view intent starts.
     */
    override fun onClick(d: ConsultantsModel, consL: View, pos: Int) {
        val telegram = constList[pos].telegramNickname
        requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
        requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
        isExpand = false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/$telegram"))
        startActivity(intent)
        Log.d("ChecktelegremNickName", telegram)
    }

    /**
     * Toggles the list; the icon and the isExpand flag are always updated together with the
     * layout.
     */
    override fun onClick(v: View) {
        if (!isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(true)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
            isExpand = true
            // Clearing before the reload keeps repeated opens from appending a second copy of the
            // rows.
            constList.clear()
            loadDataList()
        } else {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
        }
    }

    /**
     * Builds one ConsultantsModel per area index by resolving the area and name string resources,
     * then attaches a new adapter each time the list opens.
     */
    private fun loadDataList() {
        for (j in area.indices) {
            constList.add(
                ConsultantsModel(
                    resources.getString(area[j]),
                    resources.getString(name[j]),
                    telegramNickName[j]
                )
            )
        }
        // Nested scrolling is turned off so the list scrolls along with its parent instead of on
        // its own.
        requireView().findViewById<RecyclerView>(R.id.list_const).isNestedScrollingEnabled = false
        adapter = ConstAdapter(this, constList)
        requireView().findViewById<RecyclerView>(R.id.list_const).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_const).adapter = adapter
    }

    /**
     * Returns false after collapsing an open list, and true when the list is already closed and
     * there is nothing to collapse.
     */
    override fun onBack(): Boolean {
        return if (isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list_login).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
            false
        } else {
            true
        }
    }
}
