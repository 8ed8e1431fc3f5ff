/*
 * Holds one attachment's details as read-only values; only file may be null, and it defaults to
 * null.
 */
package uz.simplex.classcom.ui.uiMain.menu.thematicPlan.subjectResources.model

class SubjectAttachment(
    val id: Int,
    val name: String,
    val file: String? = null,
    val type: String,
    val size: Int,
    val fullSize: String,
    val filePath: String
) {
}
