package unnamed

/**
 * The no-arg constructor is private, so outside code must supply an id.
 */
class ResourceObject private constructor() {

    @clt(a = "id")
    var resourceId: String? = null

    @clt(a = "type")
    var type:  String? = null

    @clt(a = "attributes")
    var attributes: UserAttributes? = null

    @clt(a = "relationships")
    private var relationships: GenericRelationships? = null

    constructor(id: String) : this() {
        resourceId = id
    }
}
