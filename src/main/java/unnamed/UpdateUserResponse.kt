/*
 * Gson wrapper mapping the "data" member of an update-user reply to a resource.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UpdateUserResponse(
        @SerializedName("data")
        var data: ResourceObject? = null
)
