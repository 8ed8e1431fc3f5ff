/*
 * Pairs an area name with its schools; neither constructor argument is kept as a property.
 */
package uz.simplex.classcom.models

class AreaData (
    name: String,
    schoolList: List<SchoolData>
)
