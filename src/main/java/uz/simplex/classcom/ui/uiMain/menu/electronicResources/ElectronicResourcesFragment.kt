/*
 * Shows the electronic-resource categories as a list and opens the tapped one in
 * ResourcesItemFragment. Categories are fetched on the io scheduler and the adapter is built on
 * the main thread. A failed fetch queues a retry in actions, and a single indefinite snackbar runs
 * all queued retries when its button is pressed. onStop cancels pending requests and dismisses the
 * snackbar. A back-press callback resets the toolbar title before popping the back stack.
 */
package uz.simplex.classcom.ui.uiMain.menu.electronicResources

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.snackbar.Snackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.electronic_resources_fragment.view.*
import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.extension.replaceFragment
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourceCategoriesModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.retrofit.ClassComInterface
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.adapters.ResourcesPresentationAdapter

class ElectronicResourcesFragment :
    BaseFragment(),
    OnFontChangedListener {
    /**
     * Collects every request this fragment starts so that onStop can cancel them together; clear()
     * leaves it reusable.
     */
    private val cd = CompositeDisposable()
    private lateinit var classComInterface: ClassComInterface
    private var adapter: ResourcesPresentationAdapter? = null
    private var snackbar: Snackbar? = null
    /**
     * Holds the retry lambdas of failed requests; onRetry empties it and runs each one.
     */
    private var actions: ArrayList<() -> Unit> = arrayListOf()

    override val layoutRes: Int = R.layout.electronic_resources_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classComInterface = ClassComClient.Static.getInstance()
        // Starts with an empty queue on each view creation so that retries captured for an earlier
        // view are not run.
        actions = arrayListOf()
        requestResource()
    }

    private fun requestResource() {
        val disposable = classComInterface.getResourceCategories()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setAdapter(it)
            }, {
                // Passes itself as the retry, so the snackbar can retry a failed fetch any number
                // of times.
                logException(it) { requestResource() }
            })
        cd.add(disposable)
    }

    private fun setAdapter(list: ArrayList<ResourceCategoriesModel>) {
        adapter = ResourcesPresentationAdapter(list)
        view!!.rv_presentation.adapter = adapter
        // One vertical span lays the categories out as a single column.
        view!!.rv_presentation.layoutManager =
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        adapter?.click = object : ResourcesPresentationAdapter.OnItemClickListener {
            override fun onClick(categoryId: Int) {
                val fragment = ResourcesItemFragment()
                val bundle = Bundle()
                // This key must match the one that ResourcesItemFragment reads with
                // requireArguments().getInt.
                bundle.putInt("categoryId", categoryId)
                fragment.arguments = bundle
                fragmentManager?.replaceFragment(
                    R.id.menu_container,
                    fragment,
                    true
                )
            }
        }
    }

    private fun logException(e: Throwable, retryAction: () -> Unit = {}) {
        // Only the first failure creates the snackbar; later failures only queue their retry. For
        // example, two failed calls give one snackbar whose button runs both retries.
        if (snackbar == null) {
            actions.add(retryAction)
            snackbar = Snackbar.make(
                view!!.ll_resources,
                getString(R.string.internet_msg),
                Snackbar.LENGTH_INDEFINITE
            ).apply {
                setAction("retry") { onRetry() }
                this.show()
            }
        } else {
            actions.add(retryAction)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.findViewById<TextView>(R.id.app_menu_title)?.text = getString(
                        R.string.app_name
                    )
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        // Registered with this fragment as lifecycle owner, so the dispatcher removes the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun onRetry() {
        // Run each pending retry once; failures will queue them again
        val pending = ArrayList(actions)
        actions.clear()
        pending.forEach {
            it()
        }
        // Reset after the retries start; they are asynchronous, so a retry that fails again finds
        // snackbar null and shows a new one.
        snackbar = null
    }

    override fun onStop() {
        super.onStop()
        // Disposes in-flight requests so that their callbacks don't touch a stopped view.
        cd.clear()
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onFontChanged(font: Float) {
        adapter?.setAutoSizing(font)
    }
}
