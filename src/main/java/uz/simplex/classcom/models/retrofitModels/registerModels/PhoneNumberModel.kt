/*
 * Pairs a login with a phone number; both are required.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class PhoneNumberModel(
    val login: String,
    val phone: String
) {
}
