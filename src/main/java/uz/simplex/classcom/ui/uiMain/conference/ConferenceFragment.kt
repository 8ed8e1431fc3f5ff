/*
 * Shows the conferences of the view model as a paged list, under a heading taken from the first
 * item's subject name or a fallback text. Each list the view model emits replaces the rows shown,
 * and if its data source failed on the first page a retry is offered. The start button of a row
 * opens that item's link. The back button resets the activity's menu title to the app name before
 * popping the back stack.
 */
package uz.simplex.classcom.ui.uiMain.conference

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.R
import uz.simplex.classcom.extension.PagedRows
import uz.simplex.classcom.extension.offerRetry
import uz.simplex.classcom.extension.viewLink
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.ui.global.BaseFragment

class ConferenceFragment : BaseFragment() {

    private val cd = CompositeDisposable()
    private lateinit var vm: ConferenceViewModel

    private var testList: PagedList<TestingResponseModel>? = null

    private val itemAdapter = ItemAdapter<TestingResponseModel>()
    /**
     * The hook attaches only to the btn_start button of TestingResponseModel.VH holders; for any
     * other holder onBind returns null and no click is hooked.
     */
    private val fastAdapter = FastAdapter.with(itemAdapter).addEventHook(object : ClickEventHook<TestingResponseModel>() {
        override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
            return if (viewHolder is TestingResponseModel.VH)
                viewHolder.itemView.findViewById<Button>(R.id.btn_start)
            else null
        }

        override fun onClick(
            v: View,
            position: Int,
            fastAdapter: FastAdapter<TestingResponseModel>,
            item: TestingResponseModel
        ) {
            openGoogleDoc(item.link)
        }
    })

    /** Shows the paged lists of the view model, with the pages they load later. */
    private val rows = PagedRows(itemAdapter, fastAdapter)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the paged list and the pages it has loaded outlive a
        // recreated view.
        vm = ViewModelProviders.of(this).get(ConferenceViewModel::class.java)
        setUpPaging()
    }

    private fun setUpPaging() {
        requireView().findViewById<RecyclerView>(R.id.conferenceList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.conferenceList).adapter = fastAdapter

        // Observed with the view's lifecycle, so the observer is removed when the view is
        // destroyed and is not added twice when the view is made again.
        vm.conferenceDataList.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.subjectNameConference).text = it.firstOrNull()?.subjectName
                ?: resources.getText(R.string.text_training_conference)
            // The list replaces the rows shown; a first page that failed to load is offered again.
            rows.show(it)
            // The cast holds because the factory only makes ConferenceDataSource instances.
            if ((it.dataSource as ConferenceDataSource).failed) it.offerRetry(requireView())
        })
    }

    private fun openGoogleDoc(url: String?) {
        viewLink(url)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as owner, so it handles the back button only while the
        // fragment is started and is removed when the fragment is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                activity?.findViewById<TextView>(R.id.app_menu_title)?.text = getString(R.string.app_name)

                activity?.supportFragmentManager?.popBackStack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override val layoutRes: Int get() {
        return R.layout.fragment_conference
    }

    override fun onStop() {
        super.onStop()
    }

}
