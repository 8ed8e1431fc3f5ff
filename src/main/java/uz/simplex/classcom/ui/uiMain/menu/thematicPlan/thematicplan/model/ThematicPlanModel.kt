package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.thematicplan.model

import com.google.gson.annotations.SerializedName

/**
 * Plan record filled by Gson, where JSON "klass" maps to classNumber. The adapter checks activated
 * for "TEACHER" to decide the display and click id.
 */
class ThematicPlanModel(
    val id: Int,
     val quarter: String,
     @field:SerializedName("klass")
     val classNumber: String,
     val courseId: Int,
     val courseCode: String?,
     val courseName: String,
     val year: Int,
     val subjects: ArrayList<String>?,
    val activated: String? = null
)
