/*
 * Holds one course; only name is required, and the code and parent fields may be null.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class CourseModel(
    val id: Int = 0,
    val code: String? = null,
    val name: String,
    val parentId: Int? = null,
    val parentCode: String? = null,
    val parentName: String? = null,
) {
}
