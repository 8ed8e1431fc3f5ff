/*
 * Holds one subject of a thematic plan: its ids, its display number and name, its duration (which
 * the list shows in hours) and its attached resources.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.Subjects.models

import uz.simplex.classcom.models.retrofitModels.lessonModels.SubjectResourceDTOs

class ThematicPlanSubjectsModel(
        val sortOrder: Int,
        val id: Int,
        val planId: Int,
        val name: String,
        val number: Int,
        val duration: Int,
        val subjectResourceDTOs: ArrayList<SubjectResourceDTOs>
)
