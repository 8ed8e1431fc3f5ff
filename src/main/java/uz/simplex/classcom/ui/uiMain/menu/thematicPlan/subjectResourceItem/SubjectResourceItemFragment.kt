/*
 * Fills the screen with the name, type and size from the fragment arguments and downloads the
 * attachment through the electronic-resources helpers. When the fragment opens, the saved state
 * shows at once if the file is already on disk. After a download succeeds the same state is shown,
 * and a failure shows a short toast. Each download subscription goes into one CompositeDisposable
 * that is cleared in onStop.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResourceItem

import android.os.Bundle
import android.view.View
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.subject_resource_item_fragment.*

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.BaseFragment
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.attachmentFile
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.saveAttachment

private const val REQUEST_CODE = 1002

/**
 * One attachment of a subject resource: its name, type and size (arguments subjectName, fileType,
 * fileSize), downloaded by its id (subjectId) into the same place as the e-resources.
 */
class SubjectResourceItemFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.subject_resource_item_fragment
    private val cd = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // orEmpty keeps the name non-null, because it is both displayed and used as the local file
        // name for the existence check and for the save.
        val name = requireArguments().getString("subjectName").orEmpty()
        tv_file_name.text = name
        tv_file_type.text = requireArguments().getString("fileType")
        tv_file_size.text = requireArguments().getString("fileSize")
        if (attachmentFile(requireContext(), name).exists()) showSaved()
        iv_download_resource.setOnClickListener {
            // Arguments are read again at tap time. Bundle.getInt gives 0 when subjectId is
            // missing.
            cd.add(saveAttachment(requireContext(), requireArguments().getInt("subjectId"), name)
                .subscribe({ showSaved() }, {
                    Toast.makeText(requireContext(), R.string.internet_msg, Toast.LENGTH_SHORT).show()
                }))
        }
    }

    private fun showSaved() {
        iv_download_resource.setImageResource(R.drawable.downloaded_icon)
        tv_download_state.setText(R.string.file_saved)
    }

    override fun onStop() {
        super.onStop()
        // clear disposes pending downloads so their callbacks do not touch views after the stop.
        // Unlike dispose, it keeps the container usable if the fragment starts again.
        cd.clear()
    }
}
