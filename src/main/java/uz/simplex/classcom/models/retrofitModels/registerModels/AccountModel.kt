/*
 * Carries one account's data as read-only constructor properties and has no behaviour of its own.
 * Eleven values must be passed: course, district and region ids and names, first and last name,
 * login, password and phone. langKey falls back to "ru" when it is omitted.
 */
package uz.simplex.classcom.models.retrofitModels.registerModels

import java.util.ArrayList

class AccountModel(
        val courseId: Int,
        val courseName: String,
        val districtId: Int,
        val districtName: String,
        val firstName: String,
        val langKey: String = "ru",
        val lastName: String,
        val login: String,
        val password: String,
        val phone: String,
        val regionId: Int,
        val regionName: String,

        val schoolId: Int = 0,
        val schoolName: String? = null,
        val authorities: ArrayList<String>? = null,
        val activated: Boolean? = null,
        val courseCode: String? = null,
        val createdBy: String? = null,
        val createdDate: String? = null,
        val email: String? = null,
        val id: Int? = null,
        val imageUrl: String? = null,
        val lastModifiedBy: String? = null,
        val lastModifiedDate: String? = null,
        val moderator: Boolean? = null,
        val moderatorBalance: Int? = null
)
