/*
 * Binds a list of resource categories to rows of resource_categories_layout, each showing the
 * category name at a shared text size. The size starts from the cached autoSize value and can be
 * changed later through setAutoSizing, which rebinds every row. Tapping either the name or the
 * icn_click_3 icon of a row reports that category's id to the click listener, if one is set.
 */
package uz.simplex.classcom.ui.uiMain.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.simplex.classcom.R
import uz.simplex.classcom.models.retrofitModels.electronicResourcesModels.ResourceCategoriesModel
import uz.simplex.classcom.ui.global.cache.CacheData

class ResourcesPresentationAdapter(private var data: ArrayList<ResourceCategoriesModel>) :
    RecyclerView.Adapter<ResourcesPresentationAdapter.ViewHolder>() {

    /**
     * Read once when the adapter is built; bindData applies it to each row as that row is bound.
     */
    private var fontSize = CacheData.Statics.cacheData.autoSize
    var click: OnItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(categoryData: ResourceCategoriesModel) {

            itemView.findViewById<TextView>(R.id.tv_category_name).apply {
                textSize = fontSize
            }

            itemView.findViewById<TextView>(R.id.tv_category_name).text = categoryData.name

            itemView.findViewById<TextView>(R.id.tv_category_name).setOnClickListener {
                click?.onClick(categoryData.id)
            }

            itemView.findViewById<ImageView>(R.id.icn_click_3).setOnClickListener {
                click?.onClick(categoryData.id)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.resource_categories_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    /**
     * Rebinding all data.size rows makes bindData apply the new size to the rows already on
     * screen.
     */
    fun setAutoSizing(fontSize: Float) {
        this.fontSize = fontSize
        notifyItemRangeChanged(0, data.size)
    }

    interface OnItemClickListener {
        fun onClick(id: Int)
    }
}
