/*
 * Matches subject models between two lists for DiffUtil: rows are the same entry when their ids
 * match, and unchanged when the models compare equal.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.adapter

import androidx.recyclerview.widget.DiffUtil

import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models.ThematicPlanSubjectsModel

class SubjectItemCallBack : DiffUtil.ItemCallback<ThematicPlanSubjectsModel>() {

    override fun areContentsTheSame(
            oldItem: ThematicPlanSubjectsModel,
            newItem: ThematicPlanSubjectsModel
    ): Boolean {
        // The model is a plain class, so == compares references here, and a new object with
        // identical fields counts as changed content.
        return oldItem == newItem
    }

    override fun areItemsTheSame(
            oldItem: ThematicPlanSubjectsModel,
            newItem: ThematicPlanSubjectsModel
    ): Boolean {
        return oldItem.id == newItem.id
    }

}
