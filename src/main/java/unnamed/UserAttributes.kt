/*
 * Gson model of a user's attributes: names, small profile image, opt-in value and e-mail, each a
 * nullable string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class UserAttributes {
    @SerializedName("first_name")
    var firstName: String? = null
    @SerializedName("last_name")
    var lastName: String?  = null
    @SerializedName("profile_image_small")
    var profileImageSmall: String?  = null
    @SerializedName("optin")
    var optin: String? = null
    @SerializedName("email")
    var email: String? = null
}
