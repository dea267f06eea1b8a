/*
 * Produces device identifiers and caches them in preferences so that repeat calls return the same
 * value. The BRARILIA type stores a SHA-1 of the hardware id under "brariliaId", and the TRACKING
 * type stores a SHA-256 under "trackId". If a legacy "pref_hardware_id" value is present, it is
 * returned for BRARILIA instead. Each hardware id comes from the first valid source in this order:
 * ANDROID_ID, the device serial, then a random UUID. Both lookups run under the object's lock, so
 * two concurrent first calls cannot compute and store different values.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.UUID
import java.util.regex.Pattern

/**
 * Helper class for determining device identification codes using various sources on the device.
 */
@SuppressLint("HardwareIds")
object HardwareIds {
    private const val TAG = "uo"
    private const val TRACKING_ID_KEY = "trackId"

    enum class IdType {
        BRARILIA, TRACKING
    }

    @JvmStatic
    @Synchronized
    fun getIdentifier(context: Context, type: IdType): String {
        var result = ""
        when (type) {
            IdType.BRARILIA -> {
                // The legacy value is read first, but the hashed id is still computed and saved
                // below, so it is already stored once the legacy key is removed.
                var oldId = PreferenceUtils.getStringOrDefault(context, "pref_hardware_id", "")
                result = PreferenceUtils.getStringOrDefault(context, "brariliaId", "")
                if (result.isEmpty()) {
                    result = HashUtils.hashSha1(getHardwareId(context))
                    PreferenceUtils.putString(context, "brariliaId", result)
                }
                // While the legacy id exists, every call schedules DeviceIdUpdateTask again and
                // returns the legacy id instead of the hashed one.
                if (oldId.isNotEmpty()) {
                    "old device id detected(" + oldId + ") try update"
                    DeviceIdUpdateTask.schedule(context)
                    return oldId
                }
            }
            IdType.TRACKING -> {
                result = PreferenceUtils.getStringOrDefault(context, TRACKING_ID_KEY, "")
                if (result.isEmpty()) {
                    // The package name is passed to the hash as a second input, alongside the
                    // hardware id.
                    result = HashUtils.hashSha256(getHardwareId(context), context.packageName)
                    PreferenceUtils.putString(context, TRACKING_ID_KEY, result)
                }
            }
        }
        return result
    }

    /**
     * Removes only the legacy key; "brariliaId" and "trackId" stay cached, so the next BRARILIA
     * call returns the stored hash.
     */
    @JvmStatic
    fun resetHardwareId(context: Context) {
        PreferenceUtils.remove(context, "pref_hardware_id")
    }

    /**
     * A source is used only if it is non-empty and passes isValidHardwareId. An encoding failure
     * is swallowed and leaves uuid null, so the next source is tried. The result is
     * uuid.toString(), a 36-character UUID string.
     */
    private fun getHardwareId(context: Context): String {
        // try the secure android id first
        var uuid: UUID? = null

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        try {
            if (!TextUtils.isEmpty(androidId) && isValidHardwareId(androidId)) {
                uuid = parseUuidFromString(androidId)
            }
        } catch (e: UnsupportedEncodingException) {
        }

        // fall back to the device serial
        val serialNumber = DeviceInfo.Helper.getSerialNumber(context)
        if (uuid == null) {
            try {
                if (!TextUtils.isEmpty(serialNumber) && isValidHardwareId(serialNumber)) {
                    uuid = parseUuidFromString(serialNumber)
                }
            } catch (e: UnsupportedEncodingException) {
            }
        }

        // fall back to a random UUID
        if (uuid == null) {
            // A random UUID differs on every computation; it stays stable only because
            // getIdentifier persists the hash derived from it.
            uuid = UUID.randomUUID()
            if (!isValidHardwareId(uuid.toString())) {
                // computed again; the result is discarded
                getHardwareId(context)
            }
        }
        "Hardware id is: " + uuid.toString()
        return uuid.toString()
    }

    private fun isValidHardwareId(hardwareId: String): Boolean {
        // The {0} groups match nothing, so this matches exactly forty zeros, anchored at both
        // ends: forty '0' characters are rejected, while thirty-nine pass this check.
        if (Pattern.compile("(^[1-9a-zA-Z]{0})[0]{40}([1-9a-zA-Z]{0}$)").matcher(hardwareId).find()) {
            return false
        }
        // Exact, case-sensitive comparison against the listed values.
        for (fakeId in KNOWN_FAKE_IDS) {
            if (hardwareId == fakeId) {
                return false
            }
        }
        return true
    }

    /**
     * nameUUIDFromBytes returns a name-based (type 3) UUID, so the same input string always yields
     * the same UUID. Empty input yields null.
     */
    private fun parseUuidFromString(uuidAsString: String): UUID? {
        if (uuidAsString.isEmpty()) {
            return null
        }

        try {
            val cs = Charset.forName("utf8")
            return UUID.nameUUIDFromBytes(uuidAsString.toByteArray(cs))
        } catch (e: UnsupportedCharsetException) {
            // After reporting, execution falls through to return null, so the caller moves on to
            // the next source.
            ErrorReporter
                    .report(UnsupportedCharsetException("HardwareIdentifiers getUUIDFromString - failed. charsetName: " + e.charsetName))

        } catch (e: AssertionError) {
            // One retry is made, only if installSecurityProvider returns true. If the UUID is
            // still null, the error is reported and null is returned.
            var uuid: UUID? = null
            if (HashUtils.installSecurityProvider()) {
                try {
                    val cs = Charset.forName("utf8")
                    uuid = UUID.nameUUIDFromBytes(uuidAsString.toByteArray(cs))
                } catch (ignored: Throwable) {
                }

            }
            if (uuid == null) {
                ErrorReporter.report(AssertionError("HardwareIdentifiers getUUIDFromString - failed", e))
            }
            return uuid
        }
        return null
    }

    // ids that are rejected as hardware ids
    private val KNOWN_FAKE_IDS = arrayOf(
            "9774d56d682e549c",
            "0000000000000000",
            "0000ac0cc999d344ee4b2cb53ca074f04fe03a67",
            "0004476027466faa6887043463ede1e57e080358",
            "000492de179b4d3105157f20ddc5cefb5cdd8859",
            "00059561a2ca63a0f2abc462a9c250c29774bf86",
            "0005bb56d630ab693d8261b811b34bd82f0e7dc0",
            "0008cff2c8d6c9dcd292ae48e6e795c96420f773",
            "0009e1b9104efe48c4f577ec0991f536649f7ede",
            "000ac9a7d88d470bbc0850b87eedb883a715c49d",
            "000c4f62d6a6e5c7c1844cb22f2ae76c1b0b1c25",
            "000f07588a31cc9f56568d8b271dd50dcad208f6",
            "4a69d81b30af6b4882af6c27db4c3d20a342c1d5")
}
