package unnamed

/**
 * Holds one resource under "data". It stays null when absent.
 */
data class DeviceModel(
        @clt(a = "data")
        var data: ResourceObject? = null
)
