/*
 * Holds one region; name is handed to BaseModel, and the country fields may be null.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

class RegionModel(
        val id: Int = 0,
        name: String,
        val countryId: Int? = null,
        val countryName: String? = null
):BaseModel(name)
