/*
 * Compares thematic plan items for the paged adapter's diffing: the id decides identity, and
 * object equality decides whether the row's content changed.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.adapter

import androidx.recyclerview.widget.DiffUtil

import uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model.ThematicPlanModel

class ThematicPlanItemCallBack : DiffUtil.ItemCallback<ThematicPlanModel>(){
    override fun areItemsTheSame(
        oldItem: ThematicPlanModel,
        newItem: ThematicPlanModel
    ): Boolean {
        // ThematicPlanModel declares no equals, so the == check in areContentsTheSame compares
        // object references.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
        oldItem: ThematicPlanModel,
        newItem: ThematicPlanModel
    ): Boolean {
        return oldItem == newItem
    }

}
