/*
 * Carries a login, phone, code and new password together.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class UserModel(
    val code: String,
    val login: String,
    val newPassword: String,
    val phone: String,
) {
}
