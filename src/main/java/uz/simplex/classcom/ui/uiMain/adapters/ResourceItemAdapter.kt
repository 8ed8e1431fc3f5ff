/*
 * Lists resource attachments as expandable rows that show the attachment name and size in one
 * shared font size. Each row has a download icon that reflects whether the attachment file already
 * exists on disk. bindData resolves the file through attachmentFile, sets the texts and icons, and
 * wires the expand toggle and the download click. setAutoSizing changes the font size and rebinds
 * every row. Download clicks go to the click listener with the attachment id, the name and the row
 * view.
 */
package uz.simplex.classcom.ui.uiMain.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.resource_category_item.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourcesCategoryItemModel
import uz.simplex.classcom.ui.global.cache.CacheData.Statics
import uz.simplex.classcom.ui.uiMain.menu.electronicResources.attachmentFile

class ResourceItemAdapter(
    private var data: ArrayList<ResourcesCategoryItemModel>,
    private var context: Context,
) : RecyclerView.Adapter<ResourceItemAdapter.ViewHolder>() {

    var click: OnItemClickListener? = null

    /**
     * Starts from the cached auto size and is applied as each TextView's size in sp on every bind.
     */
    private var fontSize = Statics.cacheData.autoSize

    interface OnItemClickListener {
        fun onClick(id: Int, fileName: String, itemView: View)
    }

    fun setAutoSizing(fontSize: Float) {
        this.fontSize = fontSize
        // The range covers every item, so all bound rows pick up the new size.
        notifyItemRangeChanged(0, data.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(categoryItemData: ResourcesCategoryItemModel) {
            // Looked for where a download saves it.
            val file = attachmentFile(context, categoryItemData.attachmentName)

            // The file is checked only on bind, so after a download the icon changes only when the
            // row is bound again.
            if (file.exists()){
                itemView.iv_download_resource.setImageResource(R.drawable.downloaded_icon)
            } else {
                itemView.iv_download_resource.setImageResource(R.drawable.scr_download)
            }

            itemView.apply {
                tv_resource_name.textSize = fontSize
                tv_resource_size.textSize = fontSize

                tv_resource_name.text = categoryItemData.attachmentName
                tv_resource_size.text = categoryItemData.attachmentSize

                // The flag starts from the layout, which a rebind leaves as it was.
                var expandClick = expand_layout.visibility == View.VISIBLE

                // The arrow follows the toggle: a row that was expanded gets expand_more, and a
                // collapsed one gets expand_less.
                ll_top.setOnClickListener {
                    expand_layout.toggle()
                    if (expandClick) {
                        iv_expand.setImageResource(R.drawable.expand_more)
                        expandClick = false
                    } else {
                        iv_expand.setImageResource(R.drawable.expand_less)
                        expandClick = true
                    }
                }

                iv_download_resource.setOnClickListener {
                    if (click != null){
                        // The row view is passed along so the listener can reach this row's views.
                        click!!.onClick(categoryItemData.attachmentId, categoryItemData.attachmentName, itemView)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.resource_category_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }
}
