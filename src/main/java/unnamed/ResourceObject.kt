/*
 * Gson model of one API resource with id, type, attributes, free-form meta and relationships. The
 * public constructor requires an id, and Gson fills instances through the private no-argument one.
 */
package unnamed

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class ResourceObject private constructor() {

    @SerializedName("id")
    var resourceId: String? = null

    @SerializedName("type")
    var type:  String? = null

    @SerializedName("attributes")
    var attributes: UserAttributes? = null

    @SerializedName("meta")
    var meta: JsonObject? = null

    /**
     * A read-only alias of resourceId.
     */
    val id: String?
        get() = resourceId

    @SerializedName("relationships")
    private var relationships: GenericRelationships? = null

    constructor(id: String) : this() {
        resourceId = id
    }
}
