/*
 * A lesson end time split into parts; hour, minute and second are strings, and only nano is an
 * Int.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

class EndTime(
    val hour: String,
    val minute: String,
    val nano: Int,
    val second: String
)
