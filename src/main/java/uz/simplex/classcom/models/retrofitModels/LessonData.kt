/*
 * Gson reads a JSON object keyed "1" through "6" into six lesson slots, each holding
 * LessonTemplatesDTOs.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName

import uz.simplex.classcom.models.retrofitModels.lessonModels.LessonTemplatesDTOs

/**
 * Every slot is nullable, so a missing numbered key leaves that slot null, and Gson ignores keys
 * beyond "6".
 */
class LessonData(

    @SerializedName("1")
    val firstLesson : LessonTemplatesDTOs ? = null,
    @SerializedName("2")
    val secondLesson : LessonTemplatesDTOs ? = null,
    @SerializedName("3")
    val thirdLesson : LessonTemplatesDTOs ? = null,
    @SerializedName("4")
    val fourthLesson : LessonTemplatesDTOs ? = null,
    @SerializedName("5")
    val fifthLesson : LessonTemplatesDTOs ? =null,
    @SerializedName("6")
    val sixthLesson : LessonTemplatesDTOs ? = null,
)
