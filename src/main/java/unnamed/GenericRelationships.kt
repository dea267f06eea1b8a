/*
 * Gson model of a resource's "relationships", with optional partner, user, device, app and
 * app-instance links. The private constructor keeps other code from building instances.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class GenericRelationships private constructor(
    @SerializedName("partner")
    private val partner: PartnerModel? = null,

    @SerializedName("user")
    private val user: UserModel? = null,

    @SerializedName("device")
    private val device: DeviceModel? = null,

    @SerializedName("app")
    private val app: AppInstanceModel? = null,

    @SerializedName("app-instance")
    private val appInstance: AppInstanceModel? = null
)
