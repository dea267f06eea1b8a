package unnamed

/**
 * Every attribute is nullable and stays null unless set.
 */
class UserAttributes {
    @clt(a = "first_name")
    var firstName: String? = null
    @clt(a = "last_name")
    var lastName: String?  = null
    @clt(a = "profile_image_small")
    var profileImageSmall: String?  = null
    @clt(a = "optin")
    var optin: String? = null
    @clt(a = "email")
    var email: String? = null
}
