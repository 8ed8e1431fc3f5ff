/*
 * Shows the paged list of tests in a RecyclerView through a FastAdapter, taking the list from
 * TestDataViewModel once the view exists. Each delivered PagedList sets the header to its first
 * test's subject, shows the settings row only for one subject, replaces the rows and offers a
 * retry when the first page failed. A row's start button opens that test's link. Back resets the
 * activity title before popping the back stack, and the settings row opens StandardFragment on the
 * back stack.
 */
package uz.simplex.classcom.ui.uiMain.testing

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.extension.PagedRows
import uz.simplex.classcom.extension.offerRetry
import uz.simplex.classcom.extension.viewLink
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.registerModels.TestingResponseModel
import uz.simplex.classcom.ui.global.BaseFragment

class TestingFragment : BaseFragment() {

    override val layoutRes get() = R.layout.fragment_testing

    private lateinit var vm:TestDataViewModel
    private var testList: PagedList<TestingResponseModel>? = null
    private val itemAdapter = ItemAdapter<TestingResponseModel>()
    private val fastAdapter: FastAdapter<TestingResponseModel> = FastAdapter.with(itemAdapter)
        .addEventHook(object : ClickEventHook<TestingResponseModel>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Only holders of type TestingResponseModel.VH get the click hook, on their start
                // button; any other holder returns null and gets none.
                return if (viewHolder is TestingResponseModel.VH)
                    viewHolder.itemView.findViewById<Button>(R.id.btn_start)
                else
                    null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<TestingResponseModel>,
                item: TestingResponseModel
            ) {
                // item.link may be null; it is passed to viewLink unchanged.
                openGoogleDoc(url = item.link)
            }
        })
    /** Shows the paged lists of the view model, with the pages they load later. */
    private val rows = PagedRows(itemAdapter, fastAdapter)
    private val cd = CompositeDisposable()
    private fun openGoogleDoc(url: String?) {
        viewLink(url)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so the list and its requests survive rotation
        // and are disposed only when the fragment is finally destroyed.
        vm = ViewModelProviders.of(this).get(TestDataViewModel::class.java)
        setUpPaging()
        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener {
            createFragment(StandardFragment(),true)
        }
    }
    private fun setUpPaging(){
        requireView().findViewById<RecyclerView>(R.id.list_testing).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.list_testing).adapter = fastAdapter
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView inside the observer finds a view.
        vm.testDataList.observe(viewLifecycleOwner, Observer {
            // The subject name comes from the first test; an empty list keeps the screen's title.
            requireView().findViewById<TextView>(R.id.subjectNameTesting).text = it.firstOrNull()?.subjectName ?: getString(R.string.testing)
            val sub = requireView().findViewById<TextView>(R.id.subjectNameTesting)
            // The settings row is visible only when the subject text equals this exact name; any
            // other subject, or the fallback title, hides it.
            if (sub.text == "Русский язык"){
                requireView().findViewById<LinearLayout>(R.id.ll_setting).visibility = View.VISIBLE

            }else
                requireView().findViewById<LinearLayout>(R.id.ll_setting).visibility = View.GONE
            // The list replaces the rows shown; a first page that failed to load is offered again.
            rows.show(it)
            // The cast holds because the factory creates only TestDataSource instances.
            if ((it.dataSource as TestDataSource).failed) it.offerRetry(requireView())
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Enabled from the start and bound to this fragment's lifecycle, so it handles back only
        // while the fragment is at least started.
        val callback: OnBackPressedCallback = object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.findViewById<TextView>(R.id.app_menu_title)?.text = getString(R.string.app_name)
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        this.requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onStop() {
        super.onStop()
        testList?.detach()
        cd.clear()
    }

    private fun createFragment(f: Fragment, isAddBackStack: Boolean = false) {
        Timber.d("createFragment $f")
        // When fragmentManager is null, as when detached, nothing is replaced.
        fragmentManager?.replaceFragment(id = R.id.menu_container, f = f, isAddBackStack = isAddBackStack)
    }
}
