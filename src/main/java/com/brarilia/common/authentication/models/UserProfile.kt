/*
 * save serializes the whole object with Gson into AccountSettings, and load reads it back the same
 * way. The stored JSON therefore holds exactly these four properties, with picture written as a
 * JSON array of numbers.
 */
package com.brarilia.common.authentication.models

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import unnamed.AccountSettings

/**
 * The signed-in user's name, e-mail and picture, kept as JSON in the settings store.
 */
class UserProfile {
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var picture: ByteArray? = null

    fun save() {
        AccountSettings.setUserProfile(Gson().toJson(this))
    }

    companion object {
        /**
         * An empty profile when none is stored or the stored one can't be read.
         */
        @JvmStatic
        fun load(): UserProfile {
            val json = AccountSettings.getUserProfile()
            return try {
                // Gson returns null for null or empty input, and the elvis turns that into an
                // empty profile.
                Gson().fromJson(json, UserProfile::class.java) ?: UserProfile()
            } catch (e: JsonSyntaxException) {
                UserProfile()
            }
        }
    }
}
