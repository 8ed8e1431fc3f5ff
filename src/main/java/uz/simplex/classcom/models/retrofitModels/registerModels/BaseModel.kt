package uz.simplex.classcom.models.retrofitModels.registerModels

/**
 * A named row of a spinner, which shows toString().
 */
open class BaseModel(val name: String) {
    override fun toString() = name
}
