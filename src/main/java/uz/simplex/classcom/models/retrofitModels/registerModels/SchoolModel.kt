/*
 * Holds one school together with the id and name of its district.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class SchoolModel(
    val id: Int = 0,
    val name: String,
    val districtId: Int,
    val districtName: String
) {
}
