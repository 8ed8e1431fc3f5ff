/*
 * Shows the resources of one subject in a single-column list and opens a resource's own screen
 * when it is tapped. onViewCreated reads the subjectId argument and, when it is non-zero, fetches
 * the list off the main thread. A progress bar covers the list until the result fills a new
 * SubjectResourceAdapter. Failed fetches share one indefinite snackbar, whose retry action reruns
 * every queued request. onStop drops subscriptions, queued retries and the snackbar, and onStart
 * reloads if the progress bar was still showing.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.subject_resource.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResourceItem.SubjectResourceItemFragment
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.adapter.SubjectResourceAdapter
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.model.SubjectResourceModel

class SubjectResourceFragment : BaseFragment(), OnFontChangedListener {

    override val layoutRes: Int = R.layout.subject_resource

    private lateinit var adapter: SubjectResourceAdapter
    private var snackbar: Snackbar? = null
    /**
     * Retries waiting on the snackbar; emptied by onRetry before they run, and by onStop.
     */
    private val actions: ArrayList<() -> Unit> = arrayListOf()
    private lateinit var classComInterface: ClassComInterface
    /**
     * Keeps every fetch subscription until onStop clears it, so onStart can tell from its size
     * whether one is held.
     */
    private val cd = CompositeDisposable()
    /**
     * Read once when the fragment is built and applied to the two header texts in onViewCreated.
     */
    private val autoSize = CacheData.Statics.cacheData.autoSize

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()
        getSubjects()
        setAutoSize(autoSize)
    }

    private fun setAutoSize(autoSize: Float) {
        tv_sub_name.textSize = autoSize
        tv_resource_category.textSize = autoSize


    }

    fun getSubjects() {
        rv_subject_resource.visibility = View.GONE
        pb_resource.visibility = View.VISIBLE

        // getInt gives 0 for a missing key, so 0 means no subject: the list is shown without a
        // load. The !! throws if no arguments were set.
        val id = arguments!!.getInt("subjectId")

        if (id != 0) {
            classComInterface
                    .getSubjectsResources(0, 11, "id,desc", id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setAdapter(it)
                        rv_subject_resource.visibility = View.VISIBLE
                        pb_resource.visibility = View.GONE
                        Log.d("SuccessDownload", "Success")
                    }, {
                        // Queues this same call as the retry, so tapping retry runs getSubjects
                        // again with the progress bar showing.
                        logException(it) { getSubjects() }
                    }).let {
                        cd.add(it)
                    }
        } else {
            rv_subject_resource.visibility = View.VISIBLE
            pb_resource.visibility = View.GONE
        }
    }

    private fun setAdapter(list: ArrayList<SubjectResourceModel>) {
        adapter = SubjectResourceAdapter(list)
        // One span, vertical: rows stack in a single column.
        rv_subject_resource.layoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
        rv_subject_resource.adapter = adapter
        adapter.listener = object : SubjectResourceAdapter.OnClickListener {
            override fun onClick(d: SubjectResourceModel) {
                // All four arguments come from the tapped resource's attachment, not from the
                // resource itself.
                val fragment = SubjectResourceItemFragment().apply {
                    arguments = Bundle().apply {
                        putString("subjectName", d.attachment.name)
                        putInt("subjectId", d.attachment.id)
                        putString("fileType", d.attachment.type)
                        putString("fileSize", d.attachment.fullSize)
                    }
                }
                fragmentManager?.replaceFragment(
                        R.id.menu_container,
                        fragment,
                        true
                )
            }
        }
    }

    // Failed requests are queued and rerun together when the user taps "retry".
    fun logException(e: Throwable, retryAction: () -> Unit = {}) {
        // Only the first failure builds the snackbar; later ones just queue. Two failures give one
        // snackbar whose retry runs both.
        if (snackbar == null) {
            actions.add(retryAction)
            snackbar = Snackbar.make(ll_subject_resource, getString(R.string.internet_msg), Snackbar.LENGTH_INDEFINITE).apply {
                setAction("retry") { onRetry() }
                show()
            }
        } else actions.add(retryAction)
    }

    private fun onRetry() {
        // Copying and clearing first means an action that queues a new retry while running adds it
        // to the emptied list, not to the one being walked.
        val pending = ArrayList(actions)
        actions.clear()
        pending.forEach { it() }
        snackbar = null
    }

    override fun onStart() {
        super.onStart()
        // A load dropped or failed before onStop is asked for again when the same view comes back;
        // a new view asks for it in onViewCreated.
        if (cd.size() == 0 && pb_resource.visibility == View.VISIBLE) getSubjects()
    }

    override fun onStop() {
        super.onStop()
        // Dropping subscriptions stops callbacks from touching views after stop. The queued
        // retries go too, as onStart asks for the list again.
        cd.clear()
        actions.clear()
        snackbar?.dismiss()
        snackbar = null
    }


    override fun onFontChanged(font: Float) {
        if (::adapter.isInitialized) adapter.setAutoSizing(font)
    }
}
