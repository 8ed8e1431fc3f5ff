/*
 * Holds one lesson slot as Gson reads it from JSON: class number and letter, start and end times,
 * and course.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName
import uz.simplex.classcom.models.retrofitModels.lessonModels.SubjectDTO

/**
 * The subject can come as a nested SubjectDTO, as subjectId and subjectName, or not at all, since
 * all three are nullable.
 */
class LessonTemplatesMap(
    val id: Int,
    @SerializedName("klassNumber")
    val classNumber: String,
    @SerializedName("klassLetter")
    val classLetter: String,
    val startTime: String,
    val endTime: String,
    val subjectDTO: SubjectDTO? = null,
    val subjectId: Int? = null,
    val subjectName: String? = null,
    val courseId: Int,
    val courseName: String?
    )
