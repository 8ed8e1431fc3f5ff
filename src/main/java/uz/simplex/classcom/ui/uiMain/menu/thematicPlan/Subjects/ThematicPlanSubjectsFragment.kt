/*
 * Loads the subjects of one thematic plan, whose id comes in the "planId" argument, as two pages
 * of up to 11 items each, and shows them in one list once both have arrived. The second page is
 * requested only after the first succeeds, so page 0 always comes before page 1 in data.
 * setAdapter appends each page and counts the pages, and it builds the adapter when the count
 * reaches two. A failed request queues its retry behind a single indefinite snackbar. onStop and
 * onStart drop unfinished loading and resume it later, and font changes reach the adapter only
 * once it exists.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.thematic_plan_subjects.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.adapter.ThematicPlanSubjectAdapter
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models.ThematicPlanSubjectsModel
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.SubjectResourceFragment

class ThematicPlanSubjectsFragment: BaseFragment(), OnFontChangedListener {

    override val layoutRes = R.layout.thematic_plan_subjects
    private lateinit var classComInterface: ClassComInterface
    private val cd = CompositeDisposable()
    private var data: ArrayList<ThematicPlanSubjectsModel>? = null
    private lateinit var adapter: ThematicPlanSubjectAdapter
    private val autoSize = CacheData.Statics.cacheData.autoSize
    /**
     * Number of pages appended to data; 2 means loading is finished and the adapter has been
     * built.
     */
    private var count = 0
    /**
     * Retry actions of failed requests, all run together when the snackbar's retry is pressed.
     */
    private val actions = arrayListOf<() -> Unit>()
    private var snackbar: Snackbar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        classComInterface = ClassComClient.Static.getInstance()

        // Reset here because a re-created view starts again from page 0; otherwise pages from an
        // earlier view would be counted and appended a second time.
        data = arrayListOf()
        count = 0
        getSubjects()
        rv_subject.visibility = View.GONE
        pb_subject.visibility = View.VISIBLE
        setAutoSize(autoSize)
    }
    private fun setAutoSize(autoSize: Float) {
        tv_thematic_lesson.textSize = autoSize
        tv_thematic_sub.textSize = autoSize
        tv_thematic_time.textSize = autoSize
    }

    fun getSubjects(){
        // Throws if the fragment was created without arguments, so callers must pass "planId".
        val planId = arguments!!.getInt("planId")
        cd.addAll(
                classComInterface.getThematicPlanSubjects(0, 11, "id,asc", planId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ list ->
                            setAdapter(list)
                            // Chained inside the success handler so page 1 is requested only after
                            // page 0 has been appended.
                            getSubjectsSecondPage(planId)
                        }, {
                            it.logException(
                                {
                                getSubjects()
                            }
                            )
                        })
        )
    }
    fun getSubjectsSecondPage(id: Int){
        cd.addAll(
                classComInterface.getThematicPlanSubjects(1, 11, "id,asc", id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ list ->
                            setAdapter(list)
                            // The list stays hidden behind the progress bar until this second page
                            // has landed.
                            rv_subject.visibility = View.VISIBLE
                            pb_subject.visibility = View.GONE
                        }, {
                            it.logException(
                                {
                                    getSubjectsSecondPage(id)
                                }
                            )
                        })
        )
    }

    private fun setAdapter(list: ArrayList<ThematicPlanSubjectsModel>) {
        // Example: page 0 brings 11 items (count 1) and page 1 brings 5 (count 2), so the adapter
        // is built once with 16 items.
        count++
        data!!.addAll(list)

        Log.d("requestData", "setAdapter: ${list.size}")
        // both pages have been loaded
        if (count == 2){
            adapter = ThematicPlanSubjectAdapter(data!!)
            rv_subject.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            rv_subject.adapter = adapter
            // Tapping a subject replaces this fragment in menu_container with
            // SubjectResourceFragment and passes the tapped id as "subjectId".
            adapter.listener = object: ThematicPlanSubjectAdapter.OnClickListener{
                override fun onClick(id: Int) {
                    val fragment = SubjectResourceFragment()
                    val bundle = Bundle()
                    bundle.apply {
                        putInt("subjectId", id)
                    }
                    Log.d("requestData", "subjectId: $id")
                    fragment.arguments = bundle
                    fragmentManager?.replaceFragment(R.id.menu_container, fragment, true)


                }
            }
        }
    }

    /**
     * Only a failure while no snackbar is shown creates one. Later failures just add their retry,
     * so a single press retries every failed page.
     */
    fun Throwable.logException(retryAction: () -> Unit = {}) {
        if (snackbar == null) {
            actions.add(retryAction)
            snackbar = Snackbar.make(ll_thematic_plan_subject, getString(R.string.internet_msg), Snackbar.LENGTH_INDEFINITE)
            snackbar?.setAction("retry") { onRetry() }
            snackbar?.show()
        } else actions.add(retryAction)
    }
    /**
     * Runs every queued retry, then empties the queue and forgets the snackbar, so the next
     * failure shows a fresh one.
     */
    private fun onRetry(){
        actions.forEach { it() }
        actions.clear()
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onStart() {
        super.onStart()
        // Pages dropped in onStop are asked for again when the same view comes back; a new view
        // asks for them in onViewCreated.
        if (cd.size() == 0 && count < 2) {
            // With count 1, page 0 is already in data, so only page 1 is requested.
            if (count == 0) getSubjects() else getSubjectsSecondPage(arguments!!.getInt("planId"))
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending page requests and the retries of failed ones are dropped here; onStart asks for
        // the missing pages again.
        cd.clear()
        actions.clear()
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onFontChanged(font: Float) {
        // Before both pages have loaded there is no adapter, so a font change at that point is not
        // applied.
        if (::adapter.isInitialized) adapter.setAutoSizing(font)
    }

}
