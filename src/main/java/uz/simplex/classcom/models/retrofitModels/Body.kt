/*
 * Error payload holding a message, a description and an optional list of field-level errors.
 */
package uz.simplex.classcom.models.retrofitModels

import java.util.ArrayList

class Body(
    val message: String?,
    val description: String?,
    val fieldErrors: ArrayList<FieldErrors>?
)
