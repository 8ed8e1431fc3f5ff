/*
 * Mutable lesson fields for editing; unlike AddLessonData, id and courseCode are required and
 * sorder is an Int.
 */
package uz.simplex.classcom.models.retrofitModels

class EditLessonData (
    var courseCode:  String,
    var courseId: Int,
    var courseName:  String,
    var endTime : String,
    var id: Int,
    var klassLetter: String,
    var klassNumber: String,
    var scheduleTemplateId: Int? = null,
    var sorder: Int,
    var startTime: String,
    var weekday: Int? = null,
    )
