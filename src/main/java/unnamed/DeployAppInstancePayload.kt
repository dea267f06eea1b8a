/*
 * Gson request body pairing a "meta" object with a "data" resource.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class DeployAppInstancePayload(
    @SerializedName("meta")
    private var meta: MetaObjectModel,
    @SerializedName("data")
    private var data: ResourceObject
)
