/*
 * Lists the training items that TrainingDataViewModel pages in, in a RecyclerView fed through a
 * FastAdapter item adapter, and turns clicks on each row's buttons into links opened with
 * viewLink. Once the view exists, the view model is fetched and its LiveData of paged lists is
 * observed. Each list sets the subject title from its first item, replaces the shown rows and, if
 * its first page failed, offers a retry. A back press restores the menu title to the app name and
 * pops the back stack.
 */
package uz.simplex.classcom.ui.uiMain.training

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

class TrainingFragment : BaseFragment() {

    private lateinit var vm: TrainingDataViewModel

    private var testList: PagedList<TestingResponseModel>? = null
    private val itemAdapter = ItemAdapter<TestingResponseModel>()
    private val fastAdapter = FastAdapter.with(itemAdapter)
        .addEventHook(object : ClickEventHook<TestingResponseModel>() {
            // All four buttons share this hook, and onClick tells them apart by view id. A row with
            // the testing layout (an item without testUrl) has none of them.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): MutableList<View> {
                // listOfNotNull drops any of the four buttons that a row's layout lacks, so only
                // buttons that exist get the hook.
                return listOfNotNull<View>(
                    viewHolder.itemView.findViewById<Button>(R.id.training_url),
                    viewHolder.itemView.findViewById<Button>(R.id.training_file_download),
                    viewHolder.itemView.findViewById<Button>(R.id.add_conf),
                    viewHolder.itemView.findViewById<Button>(R.id.training_start_test)
                ).toMutableList()
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<TestingResponseModel>,
                item: TestingResponseModel
            ) {
                // Each button opens a different field of the bound item; a missing testUrl is
                // passed on as an empty string.
                when (v.id) {
                    R.id.training_url -> openUrl(item.link)
                    R.id.add_conf -> openUrl(item.conferenceUrl)
                    R.id.training_file_download -> openUrl(item.file)
                    R.id.training_start_test -> openUrl(item.testUrl ?: "")
                }
            }
        })

    /** Shows the paged lists of the view model, with the pages they load later. */
    private val rows = PagedRows(itemAdapter, fastAdapter)

    private val cd = CompositeDisposable()

    private fun openUrl(url: String?) {
        viewLink(url)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so the same view model and its paged list are
        // returned when the view is created again.
        vm = ViewModelProviders.of(this).get(TrainingDataViewModel::class.java)
        setUpPaging()
    }

    private fun setUpPaging() {
        requireView().findViewById<RecyclerView>(R.id.list_training).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_training).adapter = fastAdapter

        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        vm.trainingDataList.observe(viewLifecycleOwner, Observer {
            it.firstOrNull()?.let { first ->
                requireView().findViewById<TextView>(R.id.subjectNameTraining).text = first.subjectName
            }
            // The list replaces the rows shown; a first page that failed to load is offered again.
            rows.show(it)
            // Every source of these lists comes from TrainingDataSourceFactory, so the cast holds.
            if ((it.dataSource as TrainingDataSource).failed) it.offerRetry(requireView())
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val backPressed = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.findViewById<TextView>(R.id.app_menu_title)?.text =
                    getString(R.string.app_name)
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        // The callback is registered with this fragment as owner, so it is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressed)
    }

    override fun onStop() {
        super.onStop()
        testList?.detach()
        // clear disposes the held subscriptions but, unlike dispose, leaves cd usable.
        cd.clear()
    }

    override val layoutRes get() = R.layout.fragment_training
}
