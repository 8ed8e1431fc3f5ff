/*
 * Uses the same weekday layout as ScheduleTemplate, but each day holds a dated
 * ScheduleTemplateWeekModel instead of a template.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName

/**
 * The keys "2" through "7" go to Monday through Saturday, and missing days stay null.
 */
class ScheduleTemplateWeek (
     @SerializedName("2") val mondayData: ScheduleTemplateWeekModel? = null,
     @SerializedName("3") val tuesdayData: ScheduleTemplateWeekModel? = null,
     @SerializedName("4") val wednesdayData: ScheduleTemplateWeekModel? = null,
     @SerializedName("5") val thursdayData: ScheduleTemplateWeekModel? = null,
     @SerializedName("6") val fridayData: ScheduleTemplateWeekModel? = null,
     @SerializedName("7") val saturdayData: ScheduleTemplateWeekModel? = null
)
