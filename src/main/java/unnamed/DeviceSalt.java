/*
 * Picks and persists the salt that keys the settings databases. The first call takes the first
 * non-empty value of the stored "device_id" and "pref_device_id", else a hardware identifier, and
 * stores it under "pref_salt". Later calls only read that stored value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

@Deprecated
public class DeviceSalt {
    private static final String TAG = "un";
    private static final String[] KNOWN_DEVICE_IDS = new String[]{"9774d56d682e549c", "0000000000000000", "0000ac0cc999d344ee4b2cb53ca074f04fe03a67", "0004476027466faa6887043463ede1e57e080358", "000492de179b4d3105157f20ddc5cefb5cdd8859", "00059561a2ca63a0f2abc462a9c250c29774bf86", "0005bb56d630ab693d8261b811b34bd82f0e7dc0", "0008cff2c8d6c9dcd292ae48e6e795c96420f773", "0009e1b9104efe48c4f577ec0991f536649f7ede", "000ac9a7d88d470bbc0850b87eedb883a715c49d", "000c4f62d6a6e5c7c1844cb22f2ae76c1b0b1c25", "000f07588a31cc9f56568d8b271dd50dcad208f6", "4a69d81b30af6b4882af6c27db4c3d20a342c1d5"};
    private static String cachedSalt;

    /**
     * The class lock makes concurrent first calls write "pref_salt" one at a time. The default in
     * the final read is computed on every call, even when the key exists.
     */
    public static String getSalt(Context context) {
        if (!PreferenceUtils.hasKey(context, "pref_salt")) {
            synchronized (DeviceSalt.class) {
                //try to reuse a previously stored device id
                String oldId1 = PreferenceUtils.getStringOrDefault(context, "device_id", "");
                String oldId2 = PreferenceUtils.getStringOrDefault(context, "pref_device_id", "");
                if (!TextUtils.isEmpty(oldId1)) {
                    PreferenceUtils.putString(context, "pref_salt", oldId1);
                    new StringBuilder("using device_id(").append(oldId1).append(") as database salt");
                } else if (!TextUtils.isEmpty(oldId2)) {
                    PreferenceUtils.putString(context, "pref_salt", oldId2);
                    new StringBuilder("using pref_device_id(").append(oldId2).append(") as database salt");
                } else {
                    PreferenceUtils.putString(context, "pref_salt", HardwareIds.getIdentifier(context, HardwareIds.IdType.BRARILIA));
                }
            }
        }
        return PreferenceUtils.getStringOrDefault(context, "pref_salt", HardwareIds.getIdentifier(context, HardwareIds.IdType.BRARILIA));
    }

    /**
     * Removes the old id preferences but not "pref_salt", so getSalt keeps returning the salt it
     * stored before.
     */
    public static void clearDeviceIds(Context context) {
        PreferenceUtils.remove(context, "device_id");
        PreferenceUtils.remove(context, "pref_user_id");
        PreferenceUtils.remove(context, "pref_device_id");
        cachedSalt = null;
    }
}
