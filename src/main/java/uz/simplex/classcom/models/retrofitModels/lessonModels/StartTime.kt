/*
 * A lesson start time with the same shape as EndTime: hour, minute and second as strings, plus an
 * Int nano.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

class StartTime(
    val hour: String,
    val minute: String,
    val nano: Int,
    val second: String
)
