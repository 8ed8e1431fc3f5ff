package uz.simplex.classcom.ui.uiMain.conference

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl

import io.reactivex.disposables.CompositeDisposable

import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.ui.global.BaseFragment

class ConferenceFragment : BaseFragment() {

    private val cd = CompositeDisposable()
    private lateinit var vm: ConferenceViewModel

    private var testList: PagedList<TestingResponseModel>? = null

    private val itemAdapter = ItemAdapter<TestingResponseModel>()
    /**
     * Only the Start button of TestingResponseModel.VH rows gets this hook. Other holders return
     * null and get no click.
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
            // Hands the item's link to whichever app handles ACTION_VIEW for it.
            openGoogleDoc(item.link)
        }
    })

    /** Appends the rows of each page that the shown paged list loads later. */
    private val pageCallback = object : PagedList.Callback() {
        override fun onInserted(position: Int, count: Int) {
            vm.conferenceDataList.value?.let { itemAdapter.add(it.subList(position, position + count)) }
        }
        override fun onChanged(position: Int, count: Int) {}
        override fun onRemoved(position: Int, count: Int) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so the paged list outlives configuration
        // changes.
        vm = ViewModelProviders.of(this).get(ConferenceViewModel::class.java)
        setUpPaging()
    }

    private fun setUpPaging() {
        requireView().findViewById<RecyclerView>(R.id.conferenceList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.conferenceList).adapter = fastAdapter
        // A bound row lets the paged list load its next page once the row is near its end.
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<TestingResponseModel>() {
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                super.onBindViewHolder(viewHolder, position, payloads)
                vm.conferenceDataList.value?.loadAround(position)
            }
        }

        // Tied to viewLifecycleOwner so updates stop once the view is destroyed. The header uses
        // the first item's subjectName and falls back to the training conference text when the
        // list is empty or the name is null.
        vm.conferenceDataList.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.subjectNameConference).text = it.firstOrNull()?.subjectName
                ?: resources.getText(R.string.text_training_conference)
            // set replaces the rows, so a list delivered again to a new view is not doubled; pages
            // loaded later are appended by pageCallback.
            itemAdapter.set(it)
            it.removeWeakCallback(pageCallback)
            it.addWeakCallback(null, pageCallback)
            // A first page that failed to load is offered again.
            if ((it.dataSource as ConferenceDataSource).failed)
                Snackbar.make(requireView(), R.string.internet_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction("retry") { _ -> it.dataSource.invalidate() }.show()
        })
    }

    private fun openGoogleDoc(url: String?) {
        // A conference without a link, or one that no app can open, is reported instead of crashing.
        if (url.isNullOrEmpty()) return Toast.makeText(requireContext(), R.string.link_unavailable, Toast.LENGTH_SHORT).show()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.link_unavailable, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back press restores the app name in the toolbar and pops the back stack. Owned by this
        // fragment, so it only acts while the fragment is started.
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
