/*
 * Holds one moderator profile, with its authorities in an AuthorityData object and course id, code
 * and name always present. School, region, district, email, tg and the created-by and modified-by
 * fields may be null. Every other field has no default and must be supplied.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

import uz.simplex.classcom.models.registration.AuthorityData

class ModeratorModel(
    val id: Int,
    val login: String,
    val firstName: String,
    val lastName: String,
    val email: String? = null,
    val phone: String,
    val imageUrl: String,
    val activated: Boolean,
    val langKey: String,
    val bio: String,
    val createdBy: String? = null,
    val createdDate: String,
    val lastModifiedBy: String? = null,
    val lastModifiedDate: String,
    val authorityData: AuthorityData,
    val courseId: Int,
    val courseCode: String,
    val courseName: String,
    val schoolId: Int? = null,
    val schoolName: String? = null,
    val regionId: Int? = null,
    val regionName: String? = null,
    val districtId: Int? = null,
    val districtName: String? = null,
    val moderator: Boolean,
    val moderatorBalance: Int,
    val tg: String? = null
) {
}
