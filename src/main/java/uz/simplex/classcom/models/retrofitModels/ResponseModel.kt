/*
 * Wraps a response Body with its status code as text and number.
 */
package uz.simplex.classcom.models.retrofitModels

class ResponseModel (
    val body: Body,
    val statusCode: String,
    val statusCodeValue: Int
)
