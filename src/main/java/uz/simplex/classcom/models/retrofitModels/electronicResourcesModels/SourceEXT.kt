/*
 * Charges for adding, editing and deleting a resource from the EXT source; editCharge is an
 * optional whole number.
 */
package uz.simplex.classcom.models.retrofitModels.electronicResourcesModels

class SourceEXT(
    val addCharge: Double,
    val editCharge: Int? = null,
    val deleteCharge: Double,
    val source: String
)
