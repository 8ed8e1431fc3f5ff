/*
 * Lists the resources of one category and downloads a tapped resource into a per-app folder. The
 * category id comes from the "categoryId" argument set by the caller. attachmentFile decides where
 * a file lives, and saveAttachment streams the download there off the main thread. The fragment
 * marks a row as downloaded once its save succeeds. onStop cancels every pending request and
 * download.
 */
package uz.simplex.classcom.ui.uiMain.menu.electronicResources

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.electronic_resources_fragment.view.*
import kotlinx.android.synthetic.main.resource_category_item.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.common.OnFontChangedListener
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourcesCategoryItemModel
import uz.simplex.classcom.retrofit.ClassComClient
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.adapters.ResourceItemAdapter

private const val REQUEST_CODE = 1002

/**
 * Where an attachment is saved and looked for: app_name/name under the app's external files
 * directory, or under the storage root below API 26.
 */
fun attachmentFile(context: Context, name: String): File {
    // Places files in a folder named after the app; for example, name "a.pdf" becomes
    // "<app_name>/a.pdf" under the chosen root.
    val path = "${context.getString(R.string.app_name)}/$name"
    return if (Build.VERSION.SDK_INT < 26) File(Environment.getExternalStorageDirectory().absolutePath, path)
    else File(context.getExternalFilesDir(null), path)
}

/**
 * Downloads the attachment into its file and emits the file on the main thread.
 */
fun saveAttachment(context: Context, id: Int, name: String): Single<File> =
    ClassComClient.Static.getInstance().downloadAttachment(id)
        .map { body ->
            val file = attachmentFile(context, name)
            // Creates the app folder on first use; mkdirs does nothing if it already exists.
            file.parentFile?.mkdirs()
            // Both streams are closed by use even if copying fails, and any existing file of that
            // name is overwritten; the error reaches the subscriber's onError.
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

/**
 * The resources of one category (argument "categoryId"); each can be downloaded from its row.
 */
class ResourcesItemFragment : BaseFragment(), OnFontChangedListener {

    // Reuses the categories layout, so rv_presentation and ll_resources are the same views as in
    // ElectronicResourcesFragment.
    override val layoutRes: Int = R.layout.electronic_resources_fragment
    private val cd = CompositeDisposable()
    private var adapter: ResourceItemAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestItems()
    }

    private fun requestItems() {
        cd.add(ClassComClient.Static.getInstance().getResourcesCategory(requireArguments().getInt("categoryId"))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ setAdapter(it) }, {
                // Each failure shows its own snackbar, and its retry button refetches the whole
                // category.
                Snackbar.make(requireView().ll_resources, getString(R.string.internet_msg), Snackbar.LENGTH_INDEFINITE)
                    .setAction("retry") { requestItems() }.show()
            }))
    }

    private fun setAdapter(list: ArrayList<ResourcesCategoryItemModel>) {
        adapter = ResourceItemAdapter(list, requireContext())
        requireView().rv_presentation.layoutManager = LinearLayoutManager(requireContext())
        requireView().rv_presentation.adapter = adapter
        adapter?.click = object : ResourceItemAdapter.OnItemClickListener {
            override fun onClick(id: Int, fileName: String, itemView: View) {
                // itemView is the tapped row passed in by the adapter, so the icon change applies
                // only to that row.
                cd.add(saveAttachment(requireContext(), id, fileName).subscribe({
                    itemView.iv_download_resource.setImageResource(R.drawable.downloaded_icon)
                }, {
                    // Any download or write failure shows the same connection message.
                    Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
                }))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Also disposes downloads still in progress, so their success and error callbacks never
        // run.
        cd.clear()
    }

    override fun onFontChanged(font: Float) {
        adapter?.setAutoSizing(font)
    }
}
