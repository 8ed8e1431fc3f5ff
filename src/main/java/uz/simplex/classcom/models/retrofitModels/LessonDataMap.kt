/*
 * Uses the same six-slot layout as LessonData, keyed "1" to "6", but each slot holds a
 * LessonTemplatesMap.
 */
package uz.simplex.classcom.models.retrofitModels

import com.google.gson.annotations.SerializedName

/**
 * Slots are nullable, so a reply that lacks any numbered key still deserializes with that slot
 * null.
 */
class LessonDataMap(

    @SerializedName("1")
    val firstLesson : LessonTemplatesMap ? = null,
    @SerializedName("2")
    val secondLesson : LessonTemplatesMap ? = null,
    @SerializedName("3")
    val thirdLesson : LessonTemplatesMap ? = null,
    @SerializedName("4")
    val fourthLesson : LessonTemplatesMap ? = null,
    @SerializedName("5")
    val fifthLesson : LessonTemplatesMap ? = null,
    @SerializedName("6")
    val sixthLesson : LessonTemplatesMap ? = null,
)
