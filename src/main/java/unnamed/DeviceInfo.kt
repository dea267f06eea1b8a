/*
 * Collects device details: the locale's country, this app's version code, and a serial number that
 * falls back through system properties when the platform gives nothing usable. The outer
 * getSerialNumber only forwards to Helper, and getSystemProperty serves only the serial lookup.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat

object DeviceInfo {

    object Helper {
        fun getCountryCode(context: Context): String? {
            return context.resources.configuration.locale.country
        }

        fun getVersionCode(context: Context): Int {
            // Stays -1 when the package manager cannot find this app's own package, so callers can
            // tell a failed lookup from a real code.
            var versionCode = -1
            val pm = context.packageManager
            try {
                val info = pm.getPackageInfo(context.packageName, 0)
                versionCode = info.versionCode
            } catch (ignored: PackageManager.NameNotFoundException) {
            }

            return versionCode
        }

        /**
         * @param context - a valid context to get the serial number
         * @return the serial number, or an empty string if none was found
         */
        @SuppressLint("HardwareIds")
        fun getSerialNumber(context: Context): String {
            var serialNumber: String? = null
            // getSerial is called only on API 26+ with READ_PHONE_STATE granted; every other case,
            // including API 26+ without the permission, reads Build.SERIAL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                serialNumber = Build.getSerial()
            } else {
                serialNumber = Build.SERIAL
            }
            // Empty and the literal "unknown" both count as missing; ro.serialno is tried only
            // when ril.serialnumber is also empty, null or equal to the eleven-zero literal.
            if (serialNumber.isNullOrEmpty() || "unknown" == serialNumber) {
                serialNumber = getSystemProperty("ril.serialnumber")

                if (serialNumber.isNullOrEmpty() || serialNumber == "00000000000") {
                    serialNumber = getSystemProperty("ro.serialno")
                }
            }

            return serialNumber ?: ""
        }

        // Reads a system property through the hidden android.os.SystemProperties class
        @SuppressLint("PrivateApi")
        private fun getSystemProperty(key: String): String? {
            var ret: String? = null
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java, String::class.java)
                // The second argument is the default for an unset key, so unset and any-case
                // "unknown" both end as null, as does any reflection failure.
                ret = get.invoke(c, key, "unknown") as String
                if ("unknown".equals(ret, ignoreCase = true)) {
                    ret = null
                }
            } catch (ignored: Exception) {
            }
            return ret
        }
    }

    val tag: String
        get() = "xs"

    @SuppressLint("HardwareIds")
    fun getSerialNumber(context: Context): String {
        return Helper.getSerialNumber(context)
    }
}
