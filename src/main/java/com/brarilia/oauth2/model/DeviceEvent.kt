/*
 * Holds one device event as a JSON:API resource of type device-events, with its raw attribute
 * strings and linked device.
 */
package com.brarilia.oauth2.model

import com.brarilia.common.GSONModel
import unnamed.JsonApiType
import unnamed.Entity

@JsonApiType(type = "device-events")
class DeviceEvent : Entity(), GSONModel {
    var hardware_id: String? = null
    var event_type: String? = null
    var event_date: String? = null
    var event_parameters: String? = null

    var device: Device? = null
}
