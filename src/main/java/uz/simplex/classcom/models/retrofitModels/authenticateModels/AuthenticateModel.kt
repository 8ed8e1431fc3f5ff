/*
 * Login credentials for Gson serialisation; userName is written under the JSON key username.
 */
package uz.simplex.classcom.models.retrofitModels.authenticateModels

import com.google.gson.annotations.SerializedName

class AuthenticateModel(val password: String, val rememberMe: Boolean?, @SerializedName("username") val userName: String)
