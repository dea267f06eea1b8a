package unnamed

/**
 * Holds one resource under "data". It stays null when absent.
 */
data class UpdateUserResponse(
        @clt(a = "data")
        var data: ResourceObject? = null
)
