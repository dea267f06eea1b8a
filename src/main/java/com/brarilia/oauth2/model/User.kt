/*
 * Models a user account as a JSON:API resource of type users whose fields are all nullable.
 * @JsonApiName pairs each camelCase property with the snake_case key named in the annotation.
 * Fields without the annotation keep their own names.
 */
package com.brarilia.oauth2.model

import com.brarilia.common.GSONModel
import com.brarilia.common.authentication.oauth2.model.Partner
import unnamed.JsonApiName
import unnamed.JsonApiType
import unnamed.Entity

@JsonApiType(type = "users")
class User : Entity(), GSONModel {
    var email: String? = null
    @JsonApiName(name = "first_name")
    var firstName: String? = null
    @JsonApiName(name = "last_name")
    var lastName: String? = null
    var password: String? = null
    var phone: String? = null
    var state: String? = null
    var country: String? = null
    @JsonApiName(name = "fb_id")
    var fbId: Int? = null
    @JsonApiName(name = "crm_id")
    var crmId: Int? = null
    @JsonApiName(name = "status_tfa")
    var statusTfa: String? = null
    @JsonApiName(name = "phone_tfa")
    var phoneTfa: String? = null
    var key: String? = null
    /**
     * The getter turns a stored null into false, so reading new never yields null even though the
     * setter accepts null.
     */
    @JsonApiName(name = "is_new")
    var new: Boolean? = null
        get() = if (null == field) false else field
    var partner: Partner? = null
    @JsonApiName(name = "profile_image_full")
    var profileImageFull: String? = null
    @JsonApiName(name = "profile_image_large")
    var profileImageLarge: String? = null
    @JsonApiName(name = "profile_image_medium")
    var profileImageMedium: String? = null
    @JsonApiName(name = "profile_image_small")
    var profileImageSmall: String? = null
    var beta_tester: Int? = null
    var optin: String? = null
    var language: String? = null

    var gdpr_consent: String? = null
    var gdpr_confirm: String? = null
}
