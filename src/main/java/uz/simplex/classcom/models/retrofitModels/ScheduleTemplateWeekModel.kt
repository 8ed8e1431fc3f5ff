/*
 * Holds one dated day of a weekly schedule, with its owner and lessons map.
 */
package uz.simplex.classcom.models.retrofitModels

class ScheduleTemplateWeekModel(
    val id: Int,
    val scheduleDate: String? = null,
    val ownerId: Int? = null,
    val ownerLogin: String? = null,
    val lessonsMap: LessonDataMap? = null
)
