/*
 * Gson wrapper mapping a JSON "data" member to a resource object.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class DeviceModel(
        @SerializedName("data")
        var data: ResourceObject? = null
)
