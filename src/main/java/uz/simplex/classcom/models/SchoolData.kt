/*
 * Builds a school from an id and a name, but neither value is stored as a property.
 */
package uz.simplex.classcom.models

class SchoolData (
    schoolId: Int,
    name: String,
)
