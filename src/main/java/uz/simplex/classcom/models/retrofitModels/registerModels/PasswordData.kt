/*
 * Wraps a single required password string in an object.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class PasswordData(
    val password: String,
) {
}
