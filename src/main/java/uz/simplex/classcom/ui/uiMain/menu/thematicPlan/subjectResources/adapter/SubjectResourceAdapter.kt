/*
 * Binds subject resources to rows that show name and category at a shared text size, and passes
 * row taps to an optional listener. The size starts from the cached autoSize value. setAutoSizing
 * changes it and rebinds the rows, so bindData applies the new size.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.subjects_resource_item.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.model.SubjectResourceModel

class SubjectResourceAdapter(private var data: ArrayList<SubjectResourceModel>) : RecyclerView.Adapter<SubjectResourceAdapter.ViewHolder>() {


    /**
     * Null until the owner sets it; taps before then do nothing.
     */
    var listener: OnClickListener? = null
    /**
     * Read by every bindData call, so a change shows only once rows are rebound.
     */
    private var fontSize: Float = CacheData.Statics.cacheData.autoSize

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subjects_resource_item, parent, false))


    override fun getItemCount(): Int = data.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindData(data[position])

    fun setAutoSizing(fontSize: Float) {
        this.fontSize = fontSize
        // Rebinds every row so bindData applies the new size to the rows on screen.
        notifyItemRangeChanged(0, data.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(d: SubjectResourceModel) {
            itemView.tv_resource_name.text = d.name
            itemView.tv_category_resources.text = d.resourceCategoryName
            itemView.tv_resource_name.textSize = fontSize
            itemView.tv_category_resources.textSize = fontSize

            // Set on each bind, so a recycled row reports the resource it now shows rather than an
            // earlier one.
            itemView.ll_item_view.setOnClickListener {
                listener?.onClick(d)
            }
        }
    }

    interface OnClickListener {
        fun onClick(d: SubjectResourceModel)
    }
}
