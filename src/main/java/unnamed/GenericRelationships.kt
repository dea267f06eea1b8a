package unnamed

/**
 * The constructor is private. The "app" and "app-instance" keys both use AppInstanceModel.
 */
data class GenericRelationships private constructor(
    @clt(a = "partner")
    private val partner: PartnerModel? = null,

    @clt(a = "user")
    private val user: UserModel? = null,

    @clt(a = "device")
    private val device: DeviceModel? = null,

    @clt(a = "app")
    private val app: AppInstanceModel? = null,

    @clt(a = "app-instance")
    private val appInstance: AppInstanceModel? = null
)
