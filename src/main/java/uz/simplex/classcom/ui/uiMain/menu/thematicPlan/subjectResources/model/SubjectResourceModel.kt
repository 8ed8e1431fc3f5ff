/*
 * Holds one subject resource with its subject, category, source and a required SubjectAttachment;
 * only description may be null, and it defaults to null.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.model

class SubjectResourceModel(
    val id: Int,
    val name: String,
    val content: String,
    val description: Int? = null,
    val subjectId: Int,
    val subjectName: String,
    val resourceCategoryId: Int,
    val resourceCategoryName: String,
    val attachment: SubjectAttachment,
    val source: String
) {
}
