/*
 * Holds the same charge fields as SourceEXT for the ITS source, with editCharge nullable and
 * declared last.
 */
package uz.simplex.classcom.models.retrofitModels.electronicResourcesModels

class SourceITS(
    val addCharge: Double,
    val deleteCharge: Double,
    val source: String,
    val editCharge: Int? = null
)
