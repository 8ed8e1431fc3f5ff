/*
 * Shows a list of regional consultants and opens a consultant's Telegram profile when a row is
 * tapped. Three parallel lists hold a region string resource, a name string resource and a
 * nickname for each position. loadDataList combines them into ConsultantsModel entries and binds
 * them to a RecyclerView through ConstAdapter, which reports taps back to onClick. Helpers check
 * whether a package is installed before opening a deep link, and back press resets the toolbar
 * title and pops the back stack.
 */
package uz.simplex.classcom.ui.uiMain.menu

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiEnter.enter.adapter.ConstAdapter
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel

class SupportFragment : BaseFragment(),  ConstAdapter.OnItemClickListener {
    private lateinit var adapter: ConstAdapter
    override val layoutRes: Int = R.layout.support_fragment

    private val constList = arrayListOf<ConsultantsModel>()
    /**
     * Read together with name and telegramNickName by position. All three hold 14 entries, and the
     * loop is bounded by this list, so the other two must be at least as long.
     */
    private val area = arrayListOf(R.string.text_kkap,R.string.text_andijan,
        R.string.text_buxara,R.string.text_djizzak,R.string.text_kashka,
        R.string.text_navai,R.string.text_namangan,R.string.text_samarkand, R.string.text_surkhandarya,R.string.text_sirdarya,
        R.string.text_tashkent,R.string.text_tash, R.string.text_fergana,R.string.text_khorazm)
    private val name = arrayListOf(R.string.name1,R.string.name2,R.string.name3,R.string.name4,R.string.name5,
        R.string.name6,R.string.name7,R.string.name8,R.string.name9,R.string.name10,R.string.name11,
        R.string.name12,R.string.name13,R.string.name14)
    private val telegramNickName = arrayListOf("consultant_a", "consultant_b", "consultant_c",
        "consultant_d","consultant_e","consultant_f", "consultant_g","consultant_d","consultant_e",
        "consultant_h", "consultant_i","consultant_j","consultant_b","consultant_k")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDataList()
    }

    private fun loadDataList() {
        // For position 0, this pairs the first region, the first name and the first nickname into
        // one model.
        for(position in 0 until area.size) {
            constList.add(ConsultantsModel(resources.getString(area[position]), resources.getString(name[position]),
                telegramNickName[position]))
        }
        // Turns off nested scrolling, so the list does not handle scroll events on its own.
        requireView().findViewById<RecyclerView>(R.id.list_const).isNestedScrollingEnabled = false
        adapter = ConstAdapter(this@SupportFragment, constList)
        requireView().findViewById<RecyclerView>(R.id.list_const).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Inside apply, a plain adapter would refer to RecyclerView.adapter, so the fragment's
            // field is qualified with this@SupportFragment.
            adapter = this@SupportFragment.adapter
        }
    }

    private fun telegramChannel() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel")))
    }

    private fun intentMessageApp(appName: String, uri: Uri, toast: String) {
        // appName is a package name checked through isAppAvailable. When that package is not
        // installed, only the toast is shown.
        if (isAppAvailable(activity!!.applicationContext, appName)) {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=example_channel")))
        } else {
            Toast.makeText(activity?.baseContext, toast, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back press restores the toolbar title and leaves this screen
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    (activity?.findViewById(R.id.app_menu_title) as TextView?)?.text =
                        getString(R.string.app_name)
                    activity?.let {
                        it.supportFragmentManager?.popBackStack()
                    }
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun isAppAvailable(context: Context, appName: String): Boolean {
        val pm: PackageManager = context.packageManager
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into a false result.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES)

            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    override fun onClick(d: ConsultantsModel, consL: View, pos: Int) {
        // Reads the nickname from constList by position rather than from d. The resulting link
        // opens in whichever app handles it, and startActivity throws if no app does.
        val telegramNickName = constList[pos].telegramNickname
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/$telegramNickName")))
        Log.d("ChecktelegremNickName",telegramNickName)
    }

}
