/*
 * Groups one ScheduleTemplateModel per weekday for a JSON object whose keys are digits.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the keys "2" through "7" onto Monday through Saturday, and a day whose key is absent
 * stays null.
 */
class ScheduleTemplate (
     @SerializedName("2") val mondayData: ScheduleTemplateModel? = null,
     @SerializedName("3") val tuesdayData: ScheduleTemplateModel? = null,
     @SerializedName("4") val wednesdayData: ScheduleTemplateModel? = null,
     @SerializedName("5") val thursdayData: ScheduleTemplateModel? = null,
     @SerializedName("6") val fridayData: ScheduleTemplateModel? = null,
     @SerializedName("7") val saturdayData: ScheduleTemplateModel? = null
)
