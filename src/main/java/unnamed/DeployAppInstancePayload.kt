package unnamed

/**
 * Both parts are non-null, so a payload always carries meta and data.
 */
data class DeployAppInstancePayload(
    @clt(a = "meta")
    private var meta: MetaObjectModel,
    @clt(a = "data")
    private var data: ResourceObject
)
