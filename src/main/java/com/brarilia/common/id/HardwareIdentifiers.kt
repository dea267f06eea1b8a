/*
 * Derives a device identifier from the ANDROID_ID setting, falling back to the build serial and
 * then a random UUID, and hashes it through HashUtils with hashSha1 or hashSha256 depending on
 * ID_TYPE. getIdentifier calls readHardwareId, which screens each candidate through isValidId, and
 * then stores the hash in preferences. resetHardwareId removes the older stored id, which
 * otherwise replaces the BRARILIA result.
 */
package com.brarilia.common.id

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.regex.Pattern
import unnamed.DeviceIdUpdateTask
import unnamed.ErrorReporter
import unnamed.HashUtils
import unnamed.PreferenceUtils

/**
 * Keys "pref_hardware_id", "brariliaId" and the trackId key are read and written only through
 * PreferenceUtils; a rename here changes which stored value is found.
 */
object HardwareIdentifiers {
    private val TAG = "HardwareIdentifiers"

    private val trackIdKey = "trackId"

    /**
     * Synchronized on the object, so concurrent callers read and write the preference keys one at
     * a time. The hash is recomputed on every call. The stored copy is written only when it
     * differs from the new hash, and the stored copy itself is never returned.
     */
    @JvmStatic
    @Synchronized
    fun getIdentifier(context: Context, type: ID_TYPE): String {
        var result = ""
        when (type) {
            HardwareIdentifiers.ID_TYPE.BRARILIA -> {
                // A non-empty value under this key wins over the freshly computed hash, even
                // though the hash is still stored under "brariliaId".
                var oldId : String = PreferenceUtils.getStringOrDefault(context, "pref_hardware_id", "")
                result = HashUtils.hashSha1(readHardwareId(context))
                if (result != PreferenceUtils.getStringOrDefault(context, "brariliaId", "")) {
                    PreferenceUtils.putString(context, "brariliaId", result)
                }
                if(oldId.isNotEmpty()){
                    // an id stored under the old key is still returned
                    DeviceIdUpdateTask.schedule(context)
                    result = oldId
                }
            }
            HardwareIdentifiers.ID_TYPE.TRACKING -> {
                // The package name goes to hashSha256 as a second input, and the result is cached
                // the same way as in the BRARILIA branch.
                result = HashUtils.hashSha256(readHardwareId(context), context.packageName)
                if (result != PreferenceUtils.getStringOrDefault(context, trackIdKey, "")) {
                    PreferenceUtils.putString(context, trackIdKey, result)
                }
            }
        }
        return result
    }

    /**
     * Returns a UUID string. It is name-based from the UTF-8 bytes of ANDROID_ID when that passes
     * isValidId, otherwise name-based from Build.SERIAL, otherwise random. Name-based UUIDs are
     * deterministic, so the same source gives the same id on every call.
     */
    private fun readHardwareId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver,
                Settings.Secure.ANDROID_ID)

        var uuid: UUID? = null

        // first try to use ANDROID_ID
        try {
            if (!TextUtils.isEmpty(androidId)) {
                if(isValidId(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8")))
                }
            }
        } catch (ignored: UnsupportedEncodingException) {
            // should not happen
        } catch (e: NoSuchAlgorithmException) {
            // uuid stays null here, so after installing a provider and reporting the error,
            // execution moves on to the serial attempt.
            HashUtils.installSecurityProvider()
            ErrorReporter.report(NoSuchAlgorithmException("HardwareIdentifiers getHardwareId 1", e))
        } catch (e: AssertionError) {
            HashUtils.installSecurityProvider()
            ErrorReporter.report(AssertionError("HardwareIdentifiers getHardwareId 1", e))
        }


        // if fail, try to use serial
        val serial = Build.SERIAL
        try {
            // Runs only when ANDROID_ID gave no uuid, and TextUtils.isEmpty also treats a null
            // serial as empty.
            if (uuid == null && !TextUtils.isEmpty(serial)) {
                if(isValidId(serial)) {
                    uuid = UUID.nameUUIDFromBytes(serial.toByteArray(charset("utf8")))
                }
            }
        } catch (ignored: UnsupportedEncodingException) {
            // should not happen
        } catch (e: NoSuchAlgorithmException) {
            HashUtils.installSecurityProvider()
            ErrorReporter.report(NoSuchAlgorithmException("HardwareIdentifiers getHardwareId 2", e))
        } catch (e: AssertionError) {
            HashUtils.installSecurityProvider()
            ErrorReporter.report(AssertionError("HardwareIdentifiers getHardwareId 2", e))
        }

        //generate on our own if either is broken
        if (uuid == null) {
            // The random UUID is not stored here, so when both sources fail, each call yields a
            // different id.
            uuid = UUID.randomUUID()
            if(!isValidId(uuid.toString())){
                readHardwareId(context)
            }
        }

        return uuid.toString()
    }

    private fun isValidId(id: String): Boolean {
         var invalidIds = arrayOf(
                "9774d56d682e549c", "0000000000000000", "0000ac0cc999d344ee4b2cb53ca074f04fe03a67", "0004476027466faa6887043463ede1e57e080358",
                "000492de179b4d3105157f20ddc5cefb5cdd8859", "00059561a2ca63a0f2abc462a9c250c29774bf86", "0005bb56d630ab693d8261b811b34bd82f0e7dc0",
                "0008cff2c8d6c9dcd292ae48e6e795c96420f773", "0009e1b9104efe48c4f577ec0991f536649f7ede", "000ac9a7d88d470bbc0850b87eedb883a715c49d",
                "000c4f62d6a6e5c7c1844cb22f2ae76c1b0b1c25", "000f07588a31cc9f56568d8b271dd50dcad208f6", "4a69d81b30af6b4882af6c27db4c3d20a342c1d5")

         // Each {0} group matches nothing, so this acts as ^0{40}$. find() succeeds only on
         // exactly forty '0' characters, so a 41-zero string does not match.
         val pattern = Pattern.compile("(^[1-9a-zA-Z]{0})[0]{40}([1-9a-zA-Z]{0}$)")
         val m = pattern.matcher(id)
         if(m.find()){
             return false
         }
         // Exact, case-sensitive comparison against the listed strings; any id that is not listed
         // and is not forty zeros is valid.
         for (invalidId in invalidIds) {
             if (id == invalidId) {
                 return false
             }
         }

        return true
    }

    /**
     * Removes only "pref_hardware_id", so later BRARILIA calls return the computed hash, while
     * "brariliaId" and trackId keep their values.
     */
    @JvmStatic
    fun resetHardwareId(context: Context) {
        PreferenceUtils.remove(context, "pref_hardware_id")
    }

    enum class ID_TYPE {
        BRARILIA, TRACKING
    }
}
