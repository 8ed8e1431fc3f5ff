/*
 * Shows a paged list of thematic plans as rows that report clicks back to the hosting fragment.
 * The PagedListAdapter diffs pages with ThematicPlanItemCallBack. onCreateViewHolder inflates a
 * row and hands it the fragment's listener. onBindViewHolder passes each loaded model to bindData,
 * which sets the text and applies the current font size. setAutoSizing changes that size and
 * rebinds every row.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.thematic_plan_item.view.*

import timber.log.Timber

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.global.cache.CacheData
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel

class ThematicsPlanAdapter(
    context: Fragment,
    private val retryCallback: () -> Unit
) : PagedListAdapter<ThematicPlanModel, ThematicsPlanAdapter.ViewHolder>(ThematicPlanItemCallBack()) {

    var context = context
    /**
     * This is null when the fragment does not implement OnClickListener, and then row clicks do
     * nothing.
     */
    private val listener = context as? OnClickListener

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context.context)

    /**
     * The starting text size comes from the cache, and setAutoSizing can override it later.
     */
    private var fontSize = CacheData.Statics.cacheData.autoSize

    inner class ViewHolder(
        override val containerView: View,
        val listener: OnClickListener?
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Holders are reused, so every bind resets this value in both branches.
         */
        var planId = 0
        fun bindData(it: ThematicPlanModel, context: Context) {
            containerView.tv_fourth.textSize = fontSize
            containerView.tv_class.textSize = fontSize
            containerView.tv_thing_name.textSize = fontSize
            // Only plans whose activated string contains "TEACHER" get unit suffixes and a real
            // id. For example, quarter "2" shows as "2" followed by the quarter resource string.
            // Other plans show raw values and report 0.
            if (it.activated?.contains("TEACHER") == true) {
                planId = it.id
                Timber.d(it.activated.toString())
                containerView.tv_fourth.text = String.format("%1\$s%2\$s",it.quarter,context.resources.getString(R.string.quarter))
                containerView.tv_class.text = String
                    .format("%1\$s%2\$s",it.classNumber,context.resources.getString(R.string.classroom))
                containerView.tv_thing_name.text = it.courseName
            } else {
                planId = 0
                Timber.d(it.activated.toString())
                containerView.tv_fourth.text = it.quarter
                containerView.tv_class.text = it.classNumber
                containerView.tv_thing_name.text = it.courseName
            }
            // The lambda reads planId when the click happens, so it sends the id from the latest
            // bind.
            containerView.ll_item_view.setOnClickListener { listener?.onClick(planId) }
        }
    }


    interface OnClickListener {
        fun onClick(planId: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.thematic_plan_item,parent,false),listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When getItem returns null, the holder keeps whatever it showed before.
        getItem(position)?.let { holder.bindData(it,context.requireContext()) }
    }

    fun setAutoSizing(fontSize: Float){
        this.fontSize = fontSize
        // Every bound row must be redrawn to pick up the new size, so the whole list is
        // invalidated.
        notifyDataSetChanged()
    }

}
