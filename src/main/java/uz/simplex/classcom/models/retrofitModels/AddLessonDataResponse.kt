/*
 * Lesson record read from a JSON reply with Gson; implementing java.io.Serializable lets an
 * instance travel inside an Intent or Bundle.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON keys klassNumber and klassLetter land in classNumber and classLetter, while the other
 * fields use their own names as keys.
 */
class AddLessonDataResponse(
    val courseId: Int,
    val sorder: String,
    val scheduleTemplateId : Int? = null,
    val weekDay: Int? = null,
    val courseName: String,
    val endTime: String,
    val id: Int,
    @SerializedName("klassNumber")
    val classNumber: String,
    @SerializedName("klassLetter")
    val classLetter: String,
    val startTime: String,
    val courseCode: String
): Serializable
