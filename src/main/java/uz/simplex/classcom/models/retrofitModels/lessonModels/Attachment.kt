/*
 * A file attached to a subject resource; size is numeric, while fullSize is kept as a string.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

class Attachment(
    val file: String,
    val filePath: String,
    val fullSize: String,
    val id: Int,
    val name: String,
    val size: Int,
    val type: String
)
