package unnamed

/**
 * The resource is typed "users" and carries the given id. Meta asks for a verification e-mail.
 */
internal object DeployPayloadFactory {
    /**
     * Builds a payload for the given user that asks for a verification e-mail.
     */
    fun buildPayload(userId: String): DeployAppInstancePayload {
        val resourceObject = ResourceObject(id = userId)
        resourceObject.type = "users"

        val meta = MetaObjectModel()
        meta.sendVerifyEmail = true

        return DeployAppInstancePayload(meta, resourceObject)
    }
}
