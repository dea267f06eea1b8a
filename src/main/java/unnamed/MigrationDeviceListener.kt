package unnamed

import com.android.volley.VolleyError
import com.brarilia.oauth2.model.listener.DeviceCreationListener
import com.brarilia.oauth2.model.listener.OAuthMigrationListener

public class MigrationDeviceListener(
    private val migrationController: MigrationController,
    private val listener: OAuthMigrationListener?,
    private val accessToken:String
) :
    DeviceCreationListener {

    override fun onDeviceCreationSuccess() {
        listener?.oauthMigrationListenerSuccess(accessToken)
    }

    /**
     * A null error (an invalid answer) is reported as a failed hardware id move.
     */
    override fun onDeviceCreationError(error: VolleyError?) {
        if (error == null) {
            listener?.oauthMigrationListenerError(VolleyError(), "migrate_hardware_id")
        } else {
            // Indexes 0 to 2 are read, so the parsed details must hold at least three entries.
            // Only the code decides the outcome.
            var errorDetails = OAuthManager.parseErrorDetails(error)
            val responseBody:String = errorDetails[0]
            val status:String = errorDetails[1]
            val code:String = errorDetails[2]
            // "1100" in the third error field still counts as a successful migration
            if(code == "1100") {
                listener?.oauthMigrationListenerSuccess(accessToken)
            }
            else{
            listener?.oauthMigrationListenerError(error, "migrate_hardware_id")}
        }
    }
}
