/*
 * Gson maps the reply's message, id_token and AuthenticationException keys onto nullable fields.
 */
package uz.simplex.classcom.models.registration

import com.google.gson.annotations.SerializedName

/**
 * Any key missing from the JSON leaves its field null, so callers must check each field.
 */
class EnterResponse(
    @SerializedName("message")
    val message: String?,

    @SerializedName("id_token")
    val idToken : String?,

    @SerializedName("AuthenticationException")
    val authenticationException: String?
)
