/*
 * Keeps the OAuth session data: tokens, user and device ids, the app instance JSON, token timing
 * and two email reminder flags. Tokens and ids go to AccountSettings, the rest to PreferenceUtils
 * under fixed keys, and the permanent and anonymous tokens are also cached in fields.
 * createDataHolder wraps these methods in an OAuthDataHolder bound to one context, and the OAuth
 * code reads and writes this data through that holder. User and device JSON is parsed with Gson or
 * JSONObject, and only the needed fields are stored. clearSavedData resets all of it, including
 * the cached tokens.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.toolbox.ImageRequest
import android.os.SystemClock
import android.text.TextUtils
import com.brarilia.common.authentication.models.UserProfile
import com.brarilia.oauth2.model.listener.OAuthDataHolder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONException
import org.json.JSONObject

object OAuthInformationHolder {

    private val TAG = OAuthInformationHolder::class.java.simpleName
    /**
     * Preference keys for the stored lifetime and save time; saveExpirationDate writes both and
     * clearSavedData removes both.
     */
    private var EXPIRES_IN_KEY = "pref_expires_in"
    private var SAVED_DATE_KEY = "pref_token_saved_date"

    /**
     * Read once, on first use of the object. The getters reread Settings only while the cached
     * value is empty. The save and clear methods write Settings and these fields together.
     */
    private var permanentToken: String = AccountSettings.getSetting("settingPermToken", "")
    private var anonymousPermanentToken: String = AccountSettings.getSetting("settingsAnonymousPermToken", "")

    fun getTag(): String {
        return TAG
    }

    @JvmStatic
    fun createDataHolder(context: Context): OAuthDataHolder {
        return object : OAuthDataHolder {

            /**
             * Returns what saveExpirationDate stored, which is half the reported lifetime, not a
             * point in time.
             */
            override fun getExpirationDate(): Long {
                return OAuthInformationHolder.getExpiresIn(context)
            }

            override fun getSavedDate(): Long {
                return OAuthInformationHolder.getSavedDate(context)
            }

            override fun getRefreshToken(): String {
                return OAuthInformationHolder.getRefreshAccessToken()
            }

            /**
             * Parses the same JSON twice, once for name, email and picture and once for the user
             * id; a failure in one does not stop the other.
             */
            override fun saveUserData(userData: String) {
                saveUserProfile(context, userData)
                saveUserId(userData)
            }

            override fun savePermanentAccessToken(token: String) {
                OAuthInformationHolder.savePermanentToken(token)
            }

            override fun saveAppInstance(appInstance: String) {
                OAuthInformationHolder.saveAppInstanceJson(context, appInstance)
            }

            override fun saveRefreshToken(token: String) {
                OAuthInformationHolder.saveRefreshAccessToken(token)
            }

            override fun getAppInstance(): String {
                return PreferenceUtils.getString(context, "prefs_app_instance_json")
            }

            override fun savePermanentAnonymousAccessToken(token: String) {
                OAuthInformationHolder.saveAnonymousAccessToken(token)
            }

            override fun saveExpirationDate(expiresIn: Long) {
                // only half of the reported lifetime is kept
                OAuthInformationHolder.saveExpiresIn(context, expiresIn / 2)
                // The save time is SystemClock.elapsedRealtime, milliseconds since boot; for
                // example expiresIn 3600 stores 1800 next to the current uptime.
                OAuthInformationHolder.saveSavedDate(context, SystemClock.elapsedRealtime())
            }

            override fun saveDeviceData(deviceData: String) {
                // The device id goes to AccountSettings and the hardware id to preferences, each
                // from its own parse of the same JSON.
                saveDeviceIdFromJson(deviceData)
                saveHardwareId(context, deviceData)
            }

            override fun getFcmToken(): String {
                return AccountSettings.getGcmId()
            }

            override fun getHardwareId(): String {
                return PreferenceUtils.getString(context, "prefs_hardwareid")
            }

            override fun getOEuserId(): String {
                return AccountSettings.getSetting("settingsUserId", "")
            }

            override fun getAnonymousAccessToken(): String {
                return getAnonymousUserAccessToken()
            }

            override fun getPermanentAccessToken(): String {
                return getPermanentToken()
            }

            override fun getOEdeviceId(): String {
                return AccountSettings.getDeviceId()
            }

            override fun getAppInstanceId(): String {
                // Two shapes are accepted: {"data":{"id":"7"}} returns 7, and
                // {"data":[{"type":"a","id":"9"}]} returns 9, read from the first element only.
                try {
                    val jsonStr = appInstance
                    val json = JSONObject(jsonStr)

                    if (json.has("data")) {
                        try {
                            val data = json.getJSONObject("data")
                            if (data.has("id")) {
                                return data.getString("id")
                            }
                        } catch (e: JSONException) {
                            // Reached when data is not an object; if it is not an array either,
                            // the outer catch leads to the empty id.
                            val data = json.getJSONArray("data")
                            if (data.length() > 0) {
                                // A first element that is not a JSONObject throws
                                // ClassCastException, which the general catch below handles.
                                val anyObject = data.get(0) as JSONObject
                                if (anyObject.has("type") && anyObject.has("id")) {
                                    return anyObject.getString("id")
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // an unparsable instance yields an empty id
                } catch (e: Exception) {
                    // an unparsable instance yields an empty id
                }

                // Also returned when data is missing, has no id, or is an empty array.
                return ""
            }
        }
    }

    fun saveExpiresIn(context: Context, expiresIn: Long) {
        PreferenceUtils.putLong(context, EXPIRES_IN_KEY, expiresIn)
    }

    fun getExpiresIn(context: Context): Long {
        return PreferenceUtils.getLong(context, EXPIRES_IN_KEY)
    }

    fun saveSavedDate(context: Context, savedDate: Long) {
        PreferenceUtils.putLong(context, SAVED_DATE_KEY, savedDate)
    }

    fun getSavedDate(context: Context): Long {
        return PreferenceUtils.getLong(context, SAVED_DATE_KEY)
    }

    fun disableConfirmRegisteredEmailReminder(context: Context) {
        PreferenceUtils.putBoolean(context, "key_allow_confirm_registered_email_reminder", false)
    }

    /**
     * The reminder counts as allowed until it is disabled; clearSavedData removes the key, so it
     * is allowed again.
     */
    fun isConfirmRegisteredEmailReminderAllowed(context: Context): Boolean {
        return PreferenceUtils.getBooleanOrDefault(context, "key_allow_confirm_registered_email_reminder", true)
    }

    fun markAskedToConfirmRegisteredEmail(context: Context) {
        PreferenceUtils.putBoolean(context, "key_asked_user_to_confirm_registered_email", true)
    }

    fun hasAskedToConfirmRegisteredEmail(context: Context): Boolean {
        return PreferenceUtils.getBoolean(context, "key_asked_user_to_confirm_registered_email")
    }

    @JvmStatic
    fun clearSavedData(context: Context) {
        PreferenceUtils.remove(context, EXPIRES_IN_KEY)
        PreferenceUtils.remove(context, SAVED_DATE_KEY)
        PreferenceUtils.remove(context, "prefs_app_instance_json")
        PreferenceUtils.remove(context, "prefs_hardwareid")
        PreferenceUtils.remove(context, "key_allow_confirm_registered_email_reminder")
        PreferenceUtils.remove(context, "key_asked_user_to_confirm_registered_email")

        AccountSettings.setSettingValue("settingPermToken", "")
        AccountSettings.setSettingValue("settingsAnonymousPermToken", "")
        AccountSettings.setSettingValue("settingsRefreshToken", "")
        AccountSettings.setSettingValue("settingsUserId", "")
        // Without emptying the caches, the token getters would keep returning the tokens that were
        // just cleared.
        permanentToken = ""
        anonymousPermanentToken = ""
    }

    fun saveAppInstanceJson(context: Context, appInstanceJson: String) {
        PreferenceUtils.putString(context, "prefs_app_instance_json", appInstanceJson)
    }

    /**
     * Builds a new UserProfile from data.attributes and saves it, then requests the small picture;
     * ProfilePictureCallback later saves the same profile again with the picture bytes. If data or
     * attributes are missing, nothing is saved.
     */
    fun saveUserProfile(context: Context, userProfileJson: String) {
        val profile = UserProfile()
        try {
            val userModel = Gson().fromJson(userProfileJson, UserModel::class.java)
            userModel.data?.attributes?.let {
                profile.email = it.email
                profile.firstName = it.firstName
                profile.lastName = it.lastName
                profile.save()

                if (!TextUtils.isEmpty(it.profileImageSmall)) {
                    // A request is made only when the address has a scheme; it is fetched as "http:"
                    // plus the address without it. RGB_565 stores no alpha and uses 2 bytes per pixel.
                    val suffix = it.profileImageSmall!!.substringAfter(':', "")
                    if (!TextUtils.isEmpty(suffix)) {
                        val profilePictureHttp = "http:" + suffix
                        // Width and height 0 tell Volley not to scale the bitmap down; no error
                        // listener is given, so a failed download leaves the profile without a
                        // picture.
                        val pictureRequest = ImageRequest(profilePictureHttp, ProfilePictureCallback<Any?>(profile, context), 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null)
                        RequestQueueHolder.getInstance(context).add(pictureRequest)
                    }
                }
            }
        } catch (e: JsonSyntaxException) {
            // Malformed JSON clears the stored profile; any other exception leaves it alone.
            AccountSettings.setUserProfile("")
        } catch (e: Exception) {
            // the stored profile is left unchanged
        }

    }

    /**
     * Stores data.id as the user id when it is present; a JSON syntax error clears the stored
     * profile, not the id.
     */
    fun saveUserId(userProfileJson: String) {
        try {
            val userModel = Gson().fromJson(userProfileJson, UserModel::class.java)
            userModel.data?.let {

                val userId = it.id

                userId?.let {
                    AccountSettings.setSettingValue("settingsUserId", userId)
                }

            }
        } catch (e: JsonSyntaxException) {
            AccountSettings.setUserProfile("")
        } catch (e: Exception) {
            // the stored user id is left unchanged
        }

    }

    /**
     * Stores data.id as the device id when it is present; malformed JSON sets an empty device id.
     */
    fun saveDeviceIdFromJson(deviceIdJson: String) {
        try {
            val deviceModel = Gson().fromJson(deviceIdJson, DeviceModel::class.java)
            deviceModel.data?.let {

                val deviceId = it.id

                deviceId?.let {
                    AccountSettings.setDeviceId(deviceId)
                }

            }
        } catch (e: JsonSyntaxException) {
            AccountSettings.setDeviceId("")
        } catch (e: Exception) {
            // the stored device id is left unchanged
        }
    }

    /**
     * Reads data.attributes.hardware_id; if any level is missing, JSONObject throws, the general
     * handler catches it, and nothing is stored.
     */
    fun saveHardwareId(context: Context, deviceJson: String) {
        try {
            val rootJsonObject = JSONObject(deviceJson).getJSONObject("data").getJSONObject("attributes")

            PreferenceUtils.putString(context, "prefs_hardwareid", rootJsonObject.getString("hardware_id"))
        } catch (e: JsonSyntaxException) {
            // the stored hardware id is left unchanged
        } catch (e: Exception) {
            // the stored hardware id is left unchanged
        }

    }

    /**
     * Unlike the other two tokens, the refresh token is not cached, so each call reads it from
     * AccountSettings; the log records only whether it is empty, never its value.
     */
    fun getRefreshAccessToken(): String {
        val refreshToken = AccountSettings.getSetting("settingsRefreshToken", "")
        val isEmpty = if (refreshToken.length == 0) {
            true
        } else {
            false
        }
        ErrorReporter.log("OAuthInformationHolder getRefreshAccessToken - token isEmpty? " + isEmpty)
        return refreshToken
    }

    /**
     * Writes Settings and the cache together, so the next getPermanentToken returns this value
     * without a reread; an empty token empties both.
     */
    fun savePermanentToken(accessToken: String) {
        val isEmpty = if (accessToken.length == 0) {
            true
        } else {
            false
        }
        ErrorReporter.log("OAuthInformationHolder savePermanentToken - token isEmpty? " + isEmpty)
        AccountSettings.setSettingValue("settingPermToken", accessToken)
        permanentToken = accessToken
    }

    fun saveAnonymousAccessToken(anonymousUserAccessToken: String) {
        val isEmpty = if (anonymousUserAccessToken.length == 0) {
            true
        } else {
            false
        }
        ErrorReporter.log("OAuthInformationHolder setAnonymousAccessToken - token isEmpty? " + isEmpty)
        AccountSettings.setSettingValue("settingsAnonymousPermToken", anonymousUserAccessToken)
        anonymousPermanentToken = anonymousUserAccessToken
    }

    /**
     * Stored only in AccountSettings, which getRefreshAccessToken reads on every call.
     */
    fun saveRefreshAccessToken(refreshAccessToken: String) {
        val isEmpty = if (refreshAccessToken.length == 0) {
            true
        } else {
            false
        }
        ErrorReporter.log("OAuthInformationHolder saveRefreshAccessToken - token isEmpty? " + isEmpty)
        AccountSettings.setSettingValue("settingsRefreshToken", refreshAccessToken)
    }

    /**
     * Each call logs whether the token is still empty after the possible reread; an empty result
     * means no token was saved or it was cleared.
     */
    fun getAnonymousUserAccessToken(): String {
        var isEmpty = false

        if (anonymousPermanentToken.length == 0) {
            anonymousPermanentToken = AccountSettings.getSetting("settingsAnonymousPermToken", "")
        }
        if (anonymousPermanentToken.length == 0) {
            isEmpty = true
        }

        ErrorReporter.log("OAuthInformationHolder getAnonymousUserAccessToken - token isEmpty? " + isEmpty)
        return anonymousPermanentToken
    }

    /**
     * Same lookup as getAnonymousUserAccessToken, using the permanent token's setting key and
     * cache.
     */
    fun getPermanentToken(): String {
        var isEmpty = false

        if (permanentToken.length == 0) {
            permanentToken = AccountSettings.getSetting("settingPermToken", "")
        }
        if (permanentToken.length == 0) {
            isEmpty = true
        }

        ErrorReporter.log("OAuthInformationHolder getPermanentToken - token isEmpty? " + isEmpty)
        return permanentToken
    }

}
