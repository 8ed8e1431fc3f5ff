/*
 * Describes one weekday of a schedule template, carrying its lessons as a list of
 * LessonTemplatesDTOs, as a LessonData map, or neither, since both are nullable.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName
import uz.simplex.classcom.models.retrofitModels.lessonModels.LessonTemplatesDTOs

class ScheduleTemplateModel (
    val id: Int,
    @SerializedName("weekday")
    val weekDay: Int,
    val ownerId: Int? = null,
    val ownerLogin: String? = null,
    val lessonTemplateDTOs: ArrayList<LessonTemplatesDTOs>?,
    val lessonTemplatesMap: LessonData?
)
