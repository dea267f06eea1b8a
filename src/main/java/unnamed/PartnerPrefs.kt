/*
 * Reads the stored partner id through PersistenceUtil, falling back to a built-in default partner
 * when no value is saved.
 */
package unnamed

import android.content.Context

object PartnerPrefs  {
    private val PREFS_NAME = "OAuthGeneralPrefs"
    private val PARTNER_KEY = "oauth_partner"
    private val DEFAULT_PARTNER = "examplecorp"
    private val pingTimestampKey = "key_ping_timestamp"

    fun getPartner(context: Context) = (PersistenceUtil.getStringWithDefault(context, PARTNER_KEY, DEFAULT_PARTNER))
}
