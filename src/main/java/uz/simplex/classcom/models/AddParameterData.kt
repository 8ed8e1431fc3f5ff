/*
 * Carries the parameters of one lesson entry; only id and visibility are required, and every other
 * field defaults to null.
 */
package uz.simplex.classcom.models

class AddParameterData (
    val lessonId: Int? = null,
    val id: Int,
    val visibility: Boolean,
    val startTime: String? = null,
    val finishTime: String? = null,
    val thing: String? = null,
    val classNumber: String? = null,
    val classLetter: String? = null,
)
