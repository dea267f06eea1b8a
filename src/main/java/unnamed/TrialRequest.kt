package unnamed

import com.brarilia.oauth2.model.listener.NetworkResultListener
import com.brarilia.oauth2.model.listener.TrialListener
import com.android.volley.VolleyError
import org.json.JSONObject

class TrialRequest {
    val type: String
    val authorisation: String
    val licenseId: String
    private val trialListener: TrialListener

    /**
     * The public constructor always fixes the type to "apps".
     */
    constructor(authorisation: String, licenseId: String, trialListener: TrialListener) : this(authorisation, "apps", licenseId, trialListener)

    private constructor(authorisation: String, type: String, licenseId: String, trialListener: TrialListener) {
        this.authorisation = authorisation
        this.type = type
        this.licenseId = licenseId
        this.trialListener = trialListener
    }

    class TrialResultListener internal constructor(private val trialRequest: TrialRequest) : NetworkResultListener {
        override fun executeOnSuccess(response: JSONObject) {
            if (OAuthJsonParser.isValidResponse(response)) {
                trialRequest.trialListener.onTrialSuccess(response)
            } else {
                // A null error means the body failed validation. A network failure passes the
                // VolleyError instead.
                trialRequest.trialListener.onTrialError(null)
            }
        }

        override fun executeOnError(error: VolleyError) {
            trialRequest.trialListener.onTrialError(error)
        }
    }

}
