/*
 * Holds one district; name is handed to BaseModel, and the region fields default to 0 and empty.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class DistrictModel(
        val id: Int = 0,
        name: String,
        val regionId: Int = 0,
        val regionName: String = ""
):BaseModel(name)
