/*
 * A lesson slot in a schedule template, placed by weekday and sort order.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

import com.google.gson.annotations.SerializedName

/**
 * Unlike LessonModel, startTime and endTime are plain strings here; weekday is read into weekDay,
 * and scheduleTemplateId and weekDay default to null.
 */
class LessonTemplatesDTOs(
    val id: Int,
    val sorder: Int,
    val scheduleTemplateId: Int? = null,
    @SerializedName("weekday")
    val weekDay: Int? = null,
    val startTime: String,
    val endTime: String,
    @SerializedName("klassNumber")
    val classNumber: String,
    @SerializedName("klassLetter")
    val classLetter: String,
    val courseId: Int,
    val courseCode: String,
    val courseName: String?
)
