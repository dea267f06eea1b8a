/*
 * Builds the request body for creating a license by nesting the activation code, tagged with the
 * given type, inside a relationships object that becomes the data of payload.
 */
package com.brarilia.common.licensing.models.server

import com.brarilia.common.GSONModel
import com.brarilia.common.licensing.models.restful.DataContainer
import com.brarilia.common.licensing.models.restful.Relationships
import com.brarilia.common.licensing.models.restful.Resource

internal data class CreateLicensePayload(val type: String,
                                         private val otcCode: String) : GSONModel {

    var payload = DataContainer()

    /**
     * Resulting shape: payload.data is a Resource whose relationships hold activation-code data,
     * itself a Resource with type = type and id = otcCode.
     */
    init {
        val relationships = Relationships()
        val dataContainer = DataContainer()
        dataContainer.setData(Resource().apply {
            this.type = this@CreateLicensePayload.type
            this.id = otcCode
        })
        relationships.setActivationCodeData(dataContainer)
        val resource = Resource()
        resource.setRelationships(relationships)
        payload.setData(resource)
    }

}
