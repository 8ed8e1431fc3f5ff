/*
 * One electronic-resource category parsed by Gson, tied to a course and to its ITS and EXT source
 * charge settings.
 */
package uz.simplex.classcom.models.retrofitModels.electronicResourcesModels

import com.google.gson.annotations.SerializedName

/**
 * sourceITS may be absent and defaults to null, while sourceEXT is required; course fields are
 * read from snake_case JSON keys.
 */
class ResourceCategoriesModel(
    val sortOrder: Int,
    val id: Int,
    val name: String,
    @SerializedName("course_id")
    val courseId: Int,
    @SerializedName("course_name")
    val courseName: String,
    val module: Int,
    val sourceITS: SourceITS? = null,
    val sourceEXT: SourceEXT
)
