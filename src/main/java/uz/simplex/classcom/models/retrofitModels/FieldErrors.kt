/*
 * One validation error, naming the object and field that failed plus its message.
 */
package uz.simplex.classcom.models.retrofitModels

class FieldErrors(
    val objectName: String,
    val field: String,
    val message: String
)
