/*
 * One resource inside a category, with its attachment details as plain strings and a link back to
 * the category by id and name.
 */
package uz.simplex.classcom.models.retrofitModels.electronicResourcesModels

    /**
     * boolean is the only var and starts false, so it can change after parsing; params,
     * description and name may be null.
     */
    class ResourcesCategoryItemModel(
        val id: Int,
        val attachmentId: Int,
        val attachmentName: String,
        val attachmentSize: String,
        val attachmentType: String,
        val resourceCategoryId: Int,
        val resourceCategoryName: String,
        val source: String,
        val params: String? = null,
        val description: String? = null,
        val name: String? = null,
        var boolean: Boolean = false
    )
