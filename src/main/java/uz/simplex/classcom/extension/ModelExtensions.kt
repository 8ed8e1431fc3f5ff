package uz.simplex.classcom.extension

import uz.simplex.classcom.models.retrofitModels.LessonDataMap
import uz.simplex.classcom.models.retrofitModels.ScheduleTemplateWeek

/**
 * The six days, Monday first, so a day button's index picks its day.
 */
fun ScheduleTemplateWeek.toArray() =
    arrayOf(mondayData, tuesdayData, wednesdayData, thursdayData, fridayData, saturdayData)

/**
 * Lessons 1 to 6 in order; an empty slot is null.
 */
fun LessonDataMap.toArray() =
    arrayOf(firstLesson, secondLesson, thirdLesson, fourthLesson, fifthLesson, sixthLesson)
