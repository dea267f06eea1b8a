package unnamed

/**
 * Holds one resource under "data". It stays null when absent.
 */
data class AppInstanceModel(
        @clt(a = "data")
        private var data: ResourceObject? = null
)
