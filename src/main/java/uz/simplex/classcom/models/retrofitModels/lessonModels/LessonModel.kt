/*
 * One scheduled lesson for a class, joining structured start and end times with the subject it
 * covers.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

import com.google.gson.annotations.SerializedName

/**
 * The klassLetter and klassNumber JSON keys map to classLetter and classNumber; courseId,
 * courseName and sorder may be null.
 */
class LessonModel(
    val courseId: Int?,
    val courseName: String?,
    val endTime: EndTime,
    val id: Int,
    @SerializedName("klassLetter")
    val classLetter: String,
    @SerializedName("klassNumber")
    val classNumber: String,
    val sorder: Int?,
    val startTime: StartTime,
    val subjectDTO: SubjectDTO,
    val subjectId: Int,
    val subjectName: String
)
