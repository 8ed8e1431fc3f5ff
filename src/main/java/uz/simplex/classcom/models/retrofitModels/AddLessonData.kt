/*
 * Lesson fields sent when adding a lesson; courseName and id default to null and may be left
 * unset.
 */
package uz.simplex.classcom.models.retrofitModels

class AddLessonData (
    var courseId:  Int,
    var courseName: String? = null,
    var endTime: String,
    var id : Int? = null,
    var klassLetter: String,
    var klassNumber: String,
    var sorder: String,
    var startTime: String,
    var weekday: Int,
)
