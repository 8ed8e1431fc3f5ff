/*
 * One resource linked to a subject, with its file attachment, content text, and both category and
 * subject ids with names.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

class SubjectResourceDTOs(
    val attachment: Attachment,
    val content: String,
    val description: String,
    val id: Int,
    val name: String,
    val resourceCategoryId: Int,
    val resourceCategoryName: String,
    val source: String,
    val subjectId: Int,
    val subjectName: String
)
