/*
 * Identifies a province by name and id, together with the areas listed under it.
 */
package uz.simplex.classcom.models

class ProvinceData(
       val name: String,
       val id: Int,
       val list: List<AreaData>
)
