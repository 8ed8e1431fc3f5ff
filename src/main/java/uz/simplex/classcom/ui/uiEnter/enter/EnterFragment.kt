/*
 * Shows the entry screen: buttons to log in or register, a language spinner, links to social pages
 * and a collapsible list of regional consultants. The spinner's current choice is kept in
 * language, and a new choice relocalizes the visible texts through changeLanguage. The three
 * consultant header views share one click handler that toggles isExpand and the ExpandableLayout.
 * Every expand or language change clears constList and rebuilds it with loadData from three
 * parallel arrays, then sets a fresh adapter. Tapping a consultant collapses the list and opens a
 * Telegram link, and back presses collapse an open list first.
 */
package uz.simplex.classcom.ui.uiEnter.enter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.cachapa.expandablelayout.ExpandableLayout

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnBackPressedListener
import uz.simplex.classcom.common.RegisterBtnClickListener
import uz.simplex.classcom.common.SimpleSelectedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiEnter.enter.adapter.ConstAdapter
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel
import uz.simplex.classcom.ui.uiEnter.login.LoginFragment
import uz.simplex.classcom.ui.uiMain.user.LocaleHelper

const val UZ = "uz"

const val RU = "ru"

/**
 * This fragment is used to log in and sign up purpose
 */

class EnterFragment : BaseFragment(), View.OnClickListener, ConstAdapter.OnItemClickListener,
        OnBackPressedListener {
    override val layoutRes = R.layout.enter_fragment

    /**
     * Set only in onAttach when the host implements RegisterBtnClickListener; while it is null the
     * registration button does nothing.
     */
    private var click: RegisterBtnClickListener? = null



    /**
     * Language the spinner currently shows, either RU or UZ; the spinner listener compares against
     * it so that selecting the same language again does nothing.
     */
    private var language: String = ""
    /**
     * Mirrors whether el_const_list is expanded; onClick, the consultant click and onBack each
     * keep it in step with the layout and the arrow icon.
     */
    private var isExpand = false
    private var constList = ArrayList<ConsultantsModel>()
    private lateinit var adapter: ConstAdapter






    /**
     * area, name and telegramNickName are parallel lists: index i in each describes one
     * consultant, and each has 14 entries.
     */
    private val area = arrayListOf(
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
            R.string.text_khorazm)



    private val name = arrayListOf(R.string.name1, R.string.name2, R.string.name3, R.string.name4,
            R.string.name5, R.string.name6, R.string.name7, R.string.name8, R.string.name9,
            R.string.name10, R.string.name11, R.string.name12, R.string.name13, R.string.name1)

    /**
     * loadData walks area.size indices and reads this list and name at the same index, so both
     * must stay at least as long as area.
     */
    private val telegramNickName = arrayListOf("consultant_a", "consultant_b",
            "consultant_c", "consultant_d", "consultant_e", "consultant_f",
            "consultant_g", "consultant_d", "consultant_e",
            "consultant_h", "consultant_i", "consultant_j",
            "consultant_b", "consultant_a")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One ACTION_VIEW intent is shared by every social button; each click replaces its data
        // with setData before starting it.
        val intent = Intent(Intent.ACTION_VIEW)

        Timber.d("languageChange enter:" + LocaleHelper.getPersistedData())

        view.findViewById<Button>(R.id.enter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragmentManager?.replaceFragment(R.id.container, LoginFragment(), true)
            }
        })

        view.findViewById<Button>(R.id.registration).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.registerClickBtn()
            }
        })

        val languages = arrayOf("Русский", "O'zbekcha")

        val sp = view.findViewById<AppCompatSpinner>(R.id.sp_language_2)

        /**
         * Setting up spinner
         */
        setUpSpinner(sp, languages)
        // All three consultant header views route to onClick(View), so tapping any of them toggles
        // the list.
        requireView().findViewById<ImageView>(R.id.ic_cons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cons).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ic_drop_down).setOnClickListener(this)


        /**
         * Opening of social pages
         */

        view.findViewById<ImageView>(R.id.blog).setOnClickListener {
            // Each link is opened by whatever app handles ACTION_VIEW for that URL.
            startActivity(intent.setData(Uri.parse("http://blog.example")))
        }

        view.findViewById<ImageView>(R.id.facebook).setOnClickListener {
            startActivity(intent.setData(Uri.parse("https://www.facebook.com/example-page")))
        }

        view.findViewById<ImageView>(R.id.instagram).setOnClickListener {
            startActivity(intent.setData(Uri.parse("https://instagram.com/example.page")))
        }

        view.findViewById<ImageView>(R.id.twitter).setOnClickListener {
            startActivity(intent.setData(Uri.parse("https://twitter.com/example_page")))
        }

        view.findViewById<ImageView>(R.id.vcontact).setOnClickListener {
            startActivity(intent.setData(Uri.parse("https://vk.com/example_club")))
        }

        view.findViewById<ImageView>(R.id.telegram).setOnClickListener {
            startActivity(intent.setData(Uri.parse("http://telegram.me/example_channel")))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that don't implement RegisterBtnClickListener leave click null.
        if (context is RegisterBtnClickListener) {
            click = context
        }
    }

    /**
     * Setting up spinner
     */
    private fun setUpSpinner(sp: Spinner, list: Array<String>) {
        val adapter = ArrayAdapter(requireContext(), R.layout.enter_fragment_spinner_item, list)
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        sp.adapter = adapter

        // Any persisted value other than "ru" selects Uzbek (position 1).
        if (LocaleHelper.getPersistedData() == RU) {
            sp.setSelection(0)
            requireView().findViewById<ImageView>(R.id.iv_flag).setImageResource(R.drawable.iv_flag_russian)
            // language is set before the listener is attached, so when the spinner reports this
            // first selection, the guards below see no change and skip changeLanguage.
            language = RU
        } else {
            sp.setSelection(1)
            requireView().findViewById<ImageView>(R.id.iv_flag).setImageResource(R.drawable.uzbekistan)
            language = UZ
        }

        sp.onItemSelectedListener = object : SimpleSelectedListener() {
            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the languages array in onViewCreated: 0 is Russian, 1 is Uzbek.
                when (position) {
                    0 -> {
                        if (language != RU) {
                                constList.clear()
                            changeLanguage(RU)
                            language = RU
                            requireView().findViewById<ImageView>(R.id.iv_flag).setImageResource(R.drawable.iv_flag_russian)
                        }
                    }

                    1 -> {
                        if (language != UZ) {
                                constList.clear()
                            changeLanguage(UZ)
                            language = UZ
                            requireView().findViewById<ImageView>(R.id.iv_flag).setImageResource(R.drawable.uzbekistan)
                        }

                    }
                }

            }

        }
    }



    /**
     * these functins is used to change language
     */
    private fun changeLanguage(locale: String) {
        // Persists and applies the new locale, then sets each visible text again so it is read
        // from resources in the new language without recreating the screen.
        LocaleHelper.setLocale(activity as Context, locale)
        Timber.d("languageChange change:" + LocaleHelper.getPersistedData())
        requireView().findViewById<TextView>(R.id.txt_sub).setText(R.string.classcom_header_text)
        requireView().findViewById<TextView>(R.id.txt_description).setText(R.string.classcom_sub_text)
        requireView().findViewById<Button>(R.id.registration).setText(R.string.registration_text)
        requireView().findViewById<Button>(R.id.enter).setText(R.string.enter_text)
        requireView().findViewById<TextView>(R.id.tv_cons).setText(R.string.text_const)
        // The consultant list is rebuilt even while collapsed, so its area and name strings switch
        // language too.
        constList.clear()
        requireView().findViewById<TextView>(R.id.tv_text).setText(R.string.text_consultant)
        loadData()
    }

    override fun onClick(v: View?) {
        if (!isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list).setExpanded(true)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_up_24)
            isExpand = true
            // Cleared before reloading, so repeated expands don't append duplicate consultants.
            constList.clear()
            loadData()

        } else {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
        }
    }

    private fun loadData() {

        // For example, index 2 pairs area[2] and name[2], both resolved through the current
        // locale, with the nickname "consultant_c".
        repeat(area.size) {

            constList.add(
                    ConsultantsModel(

                            resources.getString(area[it]),
                            resources.getString(name[it]),
                            telegramNickName[it]

                    )
            )



            // Every caller clears constList before calling loadData, so constList[it] is the entry
            // added just above.
            Log.d("CheckModeratorsName:", constList[it].area + "\n"
            )
        }



        requireView().findViewById<RecyclerView>(R.id.list_const).apply {
            // Disabling nested scrolling leaves scrolling of the list to its scrolling parent.
            isNestedScrollingEnabled = false

            // A new ConstAdapter is built on every load, with this fragment as its item-click
            // listener.
            this@EnterFragment.adapter = ConstAdapter(this@EnterFragment, constList)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@EnterFragment.adapter
        }

    }

    override fun onClick(d: ConsultantsModel, consL: View, pos: Int) {
        val telegramNickname = constList[pos].telegramNickname
        // The list is collapsed before Telegram opens, so it is closed when the user comes back.
        requireView().findViewById<ExpandableLayout>(R.id.el_const_list).setExpanded(false)
        requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
        isExpand = false
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/$telegramNickname")))
        Log.d("ChecktelegremNickName", telegramNickname
        )
    }


    override fun onBack(): Boolean {
        // When the list is open, a back press only collapses it and returns false; when it is
        // already closed it returns true, and the caller decides what each value means.
        return if (isExpand) {
            requireView().findViewById<ExpandableLayout>(R.id.el_const_list).setExpanded(false)
            requireView().findViewById<ImageView>(R.id.ic_drop_down).setImageResource(R.drawable.ic_baseline_arrow_drop_down_24)
            isExpand = false
            false
        } else true
    }

}
