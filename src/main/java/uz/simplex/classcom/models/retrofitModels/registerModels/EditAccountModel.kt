/*
 * Groups seven account fields, all required and non-null, with no defaults, unlike AccountModel.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class EditAccountModel(
    val activated: Boolean,
    val email: String,
    val firstName: String,
    val imageUrl: String,
    val langKey: String,
    val lastName: String,
    val login: String
)
