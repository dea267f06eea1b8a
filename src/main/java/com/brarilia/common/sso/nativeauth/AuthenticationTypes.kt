/*
 * Maps each sign-in method to the lowercase string held in authType.
 */
package com.brarilia.common.sso.nativeauth

enum class AuthenticationTypes(val authType: String) {
    FACEBOOK("facebook"),
    GOOGLE("google"),
    EMAIL("email")
}
