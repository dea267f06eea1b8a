/*
 * Holds the JSON:API attributes of the devices resource, with partner as a related Partner entity.
 * The properties marked with JsonApiName get an explicit attribute name. os_type and os_version
 * carry their underscores in the property name itself.
 */
package com.brarilia.oauth2.model

import com.brarilia.common.GSONModel
import com.brarilia.common.authentication.oauth2.model.Partner
import unnamed.Entity
import unnamed.JsonApiName
import unnamed.JsonApiType

/**
 * This device as the backend registers it.
 */
@JsonApiType(type = "devices")
class Device : Entity(), GSONModel {
    var partner: Partner? = null
    @JsonApiName(name = "hardware_id")
    var hardwareId: String? = null
    var name: String? = null
    var os: String? = null
    var country: String? = null
    var brand: String? = null
    var model: String? = null
    @JsonApiName(name = "device_type")
    var deviceType: String? = null
    var os_type: String? = null
    var os_version: String? = null
    @JsonApiName(name = "app_version")
    var appVersion: String? = null
}
