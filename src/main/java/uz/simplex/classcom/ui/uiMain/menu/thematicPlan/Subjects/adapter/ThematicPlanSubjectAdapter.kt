/*
 * Shows a fixed list of subject models, one row per model with its number, name and duration in
 * hours. Text size starts from the cached auto-size value and is changed later through
 * setAutoSizing, which rebinds every row with the new size. A tap on a row passes that row's
 * subject id to the optional listener.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.thematic_plan_subjects_item.view.*

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models.ThematicPlanSubjectsModel

class ThematicPlanSubjectAdapter(
    private var data: ArrayList<ThematicPlanSubjectsModel>
) :
    RecyclerView.Adapter<ThematicPlanSubjectAdapter.ViewHolder>() {

    var listener: OnClickListener? = null
    /**
     * Read once when the adapter is built. Only setAutoSizing assigns it after that, so later
     * cache changes reach the rows only through that call.
     */
    private var fontSize = CacheData.Statics.cacheData.autoSize

    interface OnClickListener {
        fun onClick(id: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.thematic_plan_subjects_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(d: ThematicPlanSubjectsModel) {
            itemView.tv_class_number.text = d.number.toString()
            itemView.tv_name.text = d.name

            itemView.tv_class_number.textSize = fontSize
            itemView.tv_name.textSize = fontSize
            itemView.tv_time.text = "${d.duration} - час(а)"

            // The handler is set again on every bind, so a recycled row reports the id of the
            // model it shows now. listener is read at tap time, so it can be assigned after
            // binding.
            itemView.ll_item.setOnClickListener {
                listener?.onClick(d.id)
            }
        }
    }

    fun setAutoSizing(fontSize: Float) {
        this.fontSize = fontSize
        // Rebinds rows 0 to size-1 so views already on screen pick up the new text size.
        notifyItemRangeChanged(0,data.size)
    }

}
