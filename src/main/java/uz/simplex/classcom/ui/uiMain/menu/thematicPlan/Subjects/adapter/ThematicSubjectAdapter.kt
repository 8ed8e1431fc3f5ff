/*
 * Pages subject models into a RecyclerView with the same row layout as ThematicPlanSubjectAdapter,
 * diffing pages with SubjectItemCallBack. The listener comes from the hosting fragment when it
 * implements OnClickListener and is handed to each ViewHolder as it is created.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import uz.simplex.classcom.R
import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models.ThematicPlanSubjectsModel

class ThematicSubjectAdapter(context: Fragment) :
        PagedListAdapter<ThematicPlanSubjectsModel, ThematicSubjectAdapter.ViewHolder>(
                SubjectItemCallBack()
        ) {
    /**
     * Needs a non-null context, so the adapter has to be built while the fragment is attached.
     */
    private val layoutInflater = LayoutInflater.from(context.context)
    private val listener: OnClickListener?

    interface OnClickListener {
        fun onClick(planId: Int, page: Int)
    }

    class ViewHolder(override val containerView: View, private val listener: OnClickListener?) :
            RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(it: ThematicPlanSubjectsModel) {
        }
    }

    init {
        // The listener is null when the fragment does not implement OnClickListener, and then
        // every holder gets no listener.
        listener = if (context is OnClickListener) context else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.thematic_plan_subjects_item, parent, false)
        return ViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for placeholders of pages not yet loaded, and those rows are left
        // unbound.
        getItem(position)?.let { holder.bindData(it) }
    }

}
