/*
 * Reads and updates the server's device record using a stored token and keeps the device data in
 * OAuthDataHolder in step with the reply. fetchMyDevice sends a GET to my-device, and
 * updateHardwareId sends a PUT to devices/<id>. Both report to a DeviceCreationListener, where a
 * valid body is saved with saveDeviceData before onDeviceCreationSuccess, and an invalid body or a
 * Volley error gives onDeviceCreationError.
 */
package unnamed

import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import org.json.JSONObject

internal class DeviceController(private val token: String, private val dataHolder: OAuthDataHolder) {

    private val tag = "DeviceController"

    /**
     *
     * 1. call api to fetch the device data
     * 2. Send result to the callback
     */
    fun fetchMyDevice(deviceCreationListener: DeviceCreationListener) {

        // The empty-token check throws synchronously before any request, so the listener is never
        // called in that case; updateHardwareId has no such check.
        if(TextUtils.isEmpty(token)) {
            throw IllegalStateException("Token is empty, make oAuth initialization first")
        }

        val authorisation = OAuthManager.createBearerToken(token)

        val listener = object : NetworkResultListener {

            override fun executeOnSuccess(response: JSONObject) {

                if (OAuthJsonParser.isValidResponse(response)) {

                    dataHolder.saveDeviceData(response.toString())
                    deviceCreationListener.onDeviceCreationSuccess()
                } else {

                    deviceCreationListener.onDeviceCreationError(null)
                }
            }

            override fun executeOnError(error: VolleyError) {

                deviceCreationListener.onDeviceCreationError(error)
            }
        }

        NetworkManager.sendRequest(
                authorisation,
                null,
                null,
                "my-device",
                Request.Method.GET,

                { listener.executeOnSuccess(it) },
                { listener.executeOnError(it) }
        )
    }

    fun updateHardwareId(deviceId: String, newHardwareId: String, deviceCreationListener: DeviceCreationListener) {
        // Only the JSON built from the two ids is sent, and the path embeds the id, so an id of 42
        // gives devices/42. Success and error get separate listener instances; each holds only the
        // controller and the callback.
        NetworkManager.sendRequest(
                authorizationCode = OAuthManager.createBearerToken(token),
                jsonBody = JsonApiGenerator.buildDeviceJson(deviceId, newHardwareId),
                path = "devices/$deviceId",
                method = Request.Method.PUT,
                success = NetworkManager.SuccessListener(DeviceCreationResultListener(this, deviceCreationListener)),
                error = NetworkManager.ErrorListener(DeviceCreationResultListener(this, deviceCreationListener))
        )
    }

    /**
     * Uses the same save-then-notify logic as the listener inside fetchMyDevice, and the
     * controller reference gives it access to the private dataHolder.
     */
    class DeviceCreationResultListener(private val deviceController: DeviceController, private val listener: DeviceCreationListener): NetworkResultListener{

        override fun executeOnSuccess(response: JSONObject) {

            if (OAuthJsonParser.isValidResponse(response)) {

                deviceController.dataHolder.saveDeviceData(response.toString())
                listener.onDeviceCreationSuccess()
            } else {

                listener.onDeviceCreationError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {
            listener.onDeviceCreationError(error)
        }
    }
}
