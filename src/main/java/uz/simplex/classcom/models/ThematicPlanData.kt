/*
 * Mutable holder whose fourth, classNumber and thing fields can all be reassigned after
 * construction.
 */
package uz.simplex.classcom.models

class ThematicPlanData(
    var fourth: String,
    var classNumber: Int,
    var thing: String,
)
