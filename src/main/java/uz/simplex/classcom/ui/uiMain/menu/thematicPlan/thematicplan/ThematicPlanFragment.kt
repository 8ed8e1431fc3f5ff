/*
 * Shows thematic plans as a paged single-column list and opens a plan's subjects when one is
 * tapped. onViewCreated gets the view model, connects the adapter to the view model's paged list,
 * and applies the cached text size to three header labels. Each new PagedList goes to the adapter,
 * and if its data source marked a failed first page, the list offers a retry. Back press restores
 * the app title and pops the back stack. onStop clears the pending network requests.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.thematic_plan_fragment.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.extension.offerRetry
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.ThematicPlanSubjectsFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.adapter.ThematicsPlanAdapter
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanViewModel

class ThematicPlanFragment : BaseFragment(),
    ThematicsPlanAdapter.OnClickListener, OnFontChangedListener {

    private lateinit var thematicPlanViewModel: ThematicPlanViewModel
    private val cd = CompositeDisposable()
    private lateinit var classComInterface: ClassComInterface
    private var pagedList: PagedList<ThematicPlanModel>? = null
    private lateinit var adapter: ThematicsPlanAdapter

    override val layoutRes: Int = R.layout.thematic_plan_fragment
    /**
     * Read once when the fragment is built, so later changes to the cached size don't reach the
     * header labels here.
     */
    private val autoSize = CacheData.Statics.cacheData.autoSize

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()
        thematicPlanViewModel = ViewModelProviders.of(this).get(ThematicPlanViewModel::class.java)
        // Must run after the view model is set, because setUpPaging observes its thematicPlanList,
        // and it needs the view that requireView returns.
        setUpPaging()
        setAutoSize(autoSize)
    }

    private fun setAutoSize(autoSize: Float){
        requireView().tv_fourth_1.textSize = autoSize
        requireView().tv_class_text_1.textSize = autoSize
        requireView().tv_subject.textSize = autoSize
    }

    private fun setUpPaging(){

        adapter = ThematicsPlanAdapter(
            this
        ) {

        }

        // A staggered grid with one vertical span lays the items out as a single column.
        requireView().rv_thematic_plan.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        requireView().rv_thematic_plan.adapter = adapter
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // callback never calls requireView on a view that is gone.
        thematicPlanViewModel.thematicPlanList.observe( viewLifecycleOwner,
            Observer<PagedList<ThematicPlanModel>> {
                adapter.submitList(it)
                // A first page that failed to load is offered again.
                if ((it.dataSource as ThematicPlanDataSource).failed) it.offerRetry(requireView())
            })

    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                // The safe calls turn both steps into no-ops if the fragment has no activity.
                activity?.findViewById<TextView>(R.id.app_menu_title)?.text = getString(R.string.app_name)
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        // With the fragment as owner, the callback is active only while the fragment is started
        // and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }
    override fun onClick(itemid: Int) {
        // An id of 0 is taken as no access: a toast is shown and nothing opens.
        if(itemid == 0 ){
            Toast.makeText(requireContext(), resources.getString(R.string.access), Toast.LENGTH_SHORT).show()
        }else{
            val newFragment =
                ThematicPlanSubjectsFragment()
            val arguments = Bundle()
            // The subjects screen gets the chosen plan's id under the key planId.
            arguments.putInt("planId", itemid)
            newFragment.arguments = arguments

            fragmentManager?.replaceFragment(R.id.menu_container, newFragment, true)
        }
    }

    override fun onStop() {
        super.onStop()
        pagedList?.detach()
        // clear disposes the in-flight requests but leaves cd usable, so later page loads can
        // still add to it; a disposed request never calls its paging callback.
        cd.clear()
    }

    override fun onFontChanged(font: Float) {
        // Only the list items take the new size; the three header labels keep the size set in
        // onViewCreated.
        adapter.setAutoSizing(font)
    }

}
