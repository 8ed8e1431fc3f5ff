/*
 * Because this is a data class, equality, hashing and copy cover all seven constructor fields.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

data class SubjectEntity(
    val deleted: Boolean,
    val sortOrder: Int,
    val id: Int,
    val name: String,
    val status: String,
    val code: String,
    val syncDate: String
)
