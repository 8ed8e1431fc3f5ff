/*
 * Shows a dialog listing regional consultants and opens a Telegram link for the tapped one.
 * loadData, called from onCreateView, zips three parallel lists by index into ConsultantsModel
 * entries. It hands them to ConstAdapter with this fragment as the click listener. onClick then
 * reads the nickname back from constList by position.
 */
package uz.simplex.classcom.ui.uiMain

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiEnter.enter.adapter.ConstAdapter
import uz.simplex.classcom.ui.uiEnter.enter.model.ConsultantsModel

class ConsultantDialogFragment : DialogFragment(), ConstAdapter.OnItemClickListener {

    private lateinit var adapter: ConstAdapter

    /**
     * Holds the models in display order; onClick indexes it by adapter position.
     */
    private var constList = ArrayList<ConsultantsModel>()

    /**
     * Index i in area, name and telegramNickName together forms the i-th consultant, so all three
     * lists must keep the same order and length, currently 14.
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

    private val name = arrayListOf(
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
            R.string.name1)

    /**
     * Plain usernames rather than resource ids; onClick appends them to the telegram.me link.
     */
    private val telegramNickName = arrayListOf(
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
        "consultant_a")


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val title: String = resources.getString(R.string.text_const)
        dialog?.setTitle(title)
        val view = inflater.inflate(R.layout.const_layout, container, false)
        loadData(view)
        return view
    }

    private fun loadData(v: View) {

        // The loop follows area's indices, so a shorter name or telegramNickName list throws
        // IndexOutOfBoundsException.
        for (i in area.indices) {
            constList.add(ConsultantsModel(resources.getString(area[i]),
                    resources.getString(name[i]),
                    telegramNickName[i]))
        }

        v.findViewById<RecyclerView>(R.id.list_const).apply {
            isNestedScrollingEnabled = false
            // Inside apply, a bare adapter means the RecyclerView property, so the qualified form
            // is needed to set the fragment's field.
            this@ConsultantDialogFragment.adapter = ConstAdapter(this@ConsultantDialogFragment, constList)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ConsultantDialogFragment.adapter
        }
    }

    override fun onClick(d: ConsultantsModel, consL: View, pos: Int) {
        // The nickname is looked up by pos in constList; the passed model d is not read.
        val nickName = constList[pos].telegramNickname
        val url = "http://telegram.me/$nickName"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
        Log.d("ChecktelegremNickName", nickName)
    }
}
