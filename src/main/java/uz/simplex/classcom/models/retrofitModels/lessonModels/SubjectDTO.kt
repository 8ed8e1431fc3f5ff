/*
 * A subject within a plan, with its duration, number and the list of resources attached to it.
 */
package uz.simplex.classcom.models.retrofitModels.lessonModels

import java.util.ArrayList

/**
 * sortOrder is a bare constructor parameter rather than a property, so it cannot be read from an
 * instance.
 */
class SubjectDTO(
    val duration: Int,
    val id: Int,
    val name: String,
    val number: Int,
    val planId: Int,
    sortOrder: Int,
    val subjectResourceDTOs: ArrayList<SubjectResourceDTOs>
)
