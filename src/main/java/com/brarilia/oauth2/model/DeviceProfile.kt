/*
 * Keeps only the id of the top-level data object in the given JSON; a missing key throws
 * JSONException.
 */
package com.brarilia.oauth2.model

import com.brarilia.common.GSONModel
import org.json.JSONObject

class DeviceProfile(json: String) : GSONModel {

    val TAG = "DeviceProfile"

    val id: String

    init {
        val data = JSONObject(json).getJSONObject("data")

        id = data.getString("id")
    }

}
