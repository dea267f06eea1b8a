/*
 * Produces one persistent, hashed device identifier and caches it so later calls return the same
 * value. getHardwareId reads the stored id and only when it is empty calls generateHardwareId,
 * which tries ANDROID_ID, then the serial from DeviceInfo, then a random UUID. The chosen source
 * becomes a UUID hashed with SHA-1, and the hash and source type are saved.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import android.text.TextUtils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID
import java.util.regex.Pattern

object HardwareIdProvider {
    val tag: String
        get() = "HardwareId"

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
        "000f07588a31cc9f56568d8b271dd50dcad208f6"
    )

    fun getHardwareId(context: Context): String? {
        // Locking on the object keeps two first-time callers from each generating and storing a
        // different id.
        synchronized(this) {
            var hwId = PersistenceUtil.getString(context, "oauth_pref_hardware_id_2017")
            if (TextUtils.isEmpty(hwId)) {
                var hwIdType: String?
                val result = generateHardwareId(context)

                hwId = result.hardwareId
                hwIdType = result.type
                // Since the source may be a random UUID, storing the result is what keeps the id
                // stable; the type is stored but not returned.
                PersistenceUtil.putString(context, "oauth_pref_hardware_id_2017", hwId)
                PersistenceUtil.putString(context, "oauth_pref_hardware_id_type", hwIdType)
            }

            return hwId
        }
    }

    private fun generateHardwareId(context: Context): IdResult {
        var uuid: UUID? = null
        var type = ""
        val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        try {
            if (!TextUtils.isEmpty(androidID)) {
                if (isValidId(androidID)) {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the
                    // same UUID and, after hashing, the same hardware id.
                    uuid = UUID.nameUUIDFromBytes(androidID.toByteArray(Charset.forName("utf8")))
                    type = "AndroidId"
                }
            }
        } catch (ignored: UnsupportedEncodingException) {
        }

        val buildSerial: String = DeviceInfo.Helper.getSerialNumber(context)
        try {
            if (!TextUtils.isEmpty(buildSerial)) {
                // The serial is used only when ANDROID_ID was empty or rejected, and unlike
                // ANDROID_ID it is not passed through isValidId.
                if (uuid == null) {
                    uuid = UUID.nameUUIDFromBytes(buildSerial.toByteArray(Charset.forName("utf8")))
                    type = "BuildSerial"
                }
            }
        } catch (ignored: UnsupportedEncodingException) {
        }

        if (uuid == null) {
            uuid = UUID.randomUUID()
            if (!isValidId(uuid.toString())) {
                generateHardwareId(context)
            }
            type = "RandomUuid"
        }

        // Hashing the UUID's string form gives a 40-character lowercase hex string whichever
        // source was used.
        val hardwareId = HashUtility.digest("SHA-1", uuid.toString())
        return IdResult(hardwareId, type)
    }

    /**
     * Checks that the ID is not a known fake ID
     *
     * @param id - id to be checked.
     * @return false for a known fake id, otherwise true.
     */
    private fun isValidId(id: String): Boolean {
        // The empty {0} groups reduce this to ^0{40}$, so only a string of exactly forty zeros is
        // rejected here; others go on to the exact-match list.
        val allZerosId = "(^[1-9a-zA-Z]{0})[0]{40}([1-9a-zA-Z]{0}$)"

        val pattern = Pattern.compile(allZerosId)
        val matcher = pattern.matcher(id)
        if (matcher.find()) {
            return false
        }

        for (problemId in KNOWN_FAKE_IDS) {
            if (id == problemId) {
                return false
            }
        }

        return true
    }

    class IdResult(val hardwareId: String, val type: String)
}
