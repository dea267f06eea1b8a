/*
 * Holds one power profile: its id, PowerMode type, texts, the device settings it toggles, and the
 * battery-level and Wi-Fi conditions for activating it. A profile can be passed between Android
 * components as a Parcelable, copied field by field, or created fresh from a name and a type. The
 * id stays 0 until it is set, and getId throws while it is 0. setBatteryActivationPercent accepts
 * only the system low-battery threshold or 0.
 */
package com.brarilia.optimizer.batterydoctor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import unnamed.BatteryUtils;
import unnamed.PowerMode;

/**
 * Profile information as stored in the DB.
 */
public class ProfileInfo implements Parcelable {

    /**
     * 0 means no id has been assigned yet; see getId.
     */
    public int id;

    /**
     * Must be non-null before writeToParcel, which writes its name.
     */
    public PowerMode type;

    /**
     * Name of the profile.
     */
    public String name;

    public String description;

    // toggles

    public boolean boostEnabled;

    public boolean wifiEnabled;

    public boolean dataEnabled;

    public boolean bluetoothEnabled;

    /**
     * 0: manual adjustment 1: automatic adjustment
     */
    public int brightnessMode;

    public int brightness;

    /**
     * in MS. 15 secs by default.
     */
    public int screenSleepMs = 15*1000;

    public boolean autoRotateEnabled;

    public boolean vibrationEnabled;

    /**
     * Set this to true if you want to activate the profile
     * upon certain battery level. Level is {@link #batteryActivationLevel}
     */
    public boolean batteryActivationEnabled;

    /**
     * This is the battery percentage level to activate this profile.
     * Not used when {@link #batteryActivationEnabled} is false.
     */
    public int batteryActivationLevel = BatteryUtils.getLowBatteryThreshold();

    /**
     * Set this to true to enable auto-apply this profile upon WIFI connection
     */
    public boolean wifiActivationEnabled;

    /**
     * This is the wifi SSID/network name.
     */
    public String wifiActivationTarget;

    /**
     * Restores a profile written by {@link #writeToParcel(Parcel, int)}.
     */
    protected ProfileInfo(Parcel parcel) {
        // Reads must follow exactly the order and types that writeToParcel uses; reordering either
        // side shifts every later field.
        id = parcel.readInt();
        // valueOf throws if the string is not the name of a PowerMode constant.
        type = PowerMode.valueOf(parcel.readString());
        name = parcel.readString();
        description = parcel.readString();

        boostEnabled = parcel.readByte() != 0;
        wifiEnabled = parcel.readByte() != 0;
        dataEnabled = parcel.readByte() != 0;
        bluetoothEnabled = parcel.readByte() != 0;
        brightnessMode = parcel.readInt();
        brightness = parcel.readInt();
        screenSleepMs = parcel.readInt();
        autoRotateEnabled = parcel.readByte() != 0;
        vibrationEnabled = parcel.readByte() != 0;
        batteryActivationEnabled = parcel.readByte() != 0;
        // The parcelled level is assigned directly rather than through
        // setBatteryActivationPercent.
        batteryActivationLevel = parcel.readInt();
        wifiActivationEnabled = parcel.readByte() != 0;
        wifiActivationTarget = parcel.readString();
    }

    public ProfileInfo(ProfileInfo other) {
        // Reads through getId, so copying a profile whose id is still 0 throws
        // IllegalStateException.
        id = other.getId();
        type = other.type;

        name = other.name;
        description = other.description;

        wifiActivationEnabled = other.wifiActivationEnabled;
        wifiActivationTarget = other.wifiActivationTarget;

        boostEnabled = other.boostEnabled;
        wifiEnabled = other.wifiEnabled;
        dataEnabled = other.dataEnabled;
        bluetoothEnabled = other.bluetoothEnabled;
        brightnessMode = other.brightnessMode;
        brightness = other.brightness;
        screenSleepMs = other.screenSleepMs;
        autoRotateEnabled = other.autoRotateEnabled;
        vibrationEnabled = other.vibrationEnabled;
        batteryActivationEnabled = other.batteryActivationEnabled;
        // Goes through the setter, so a level other than the low-battery threshold or 0 makes the
        // copy throw.
        this.setBatteryActivationPercent(other.batteryActivationLevel);
    }

    /**
     * Every other field keeps its default: toggles false, brightnessMode 0, brightness 0,
     * screenSleepMs 15000, batteryActivationLevel the low-battery threshold and id 0.
     */
    public ProfileInfo(String name, PowerMode type) {
        this.name = name;
        this.type = type;
    }

    /**
     * The name is looked up from a string resource.
     */
    public ProfileInfo(Context context, int resId, PowerMode type) {
        this(context.getString(resId), type);
    }

    public final int getId() {
        // Example: a profile built from a name and a type has id 0, so this throws until a nonzero
        // id is set.
        if (id == 0) {
            throw new IllegalStateException("No id assigned yet. Please retrieve the profile from the DB (or save it to the DB first) because the DB assigns a unique id to the profile upon insertion.");
        }

        return id;
    }

    public final void setDescription(Context context, int resId) {
        description = context.getString(resId);
    }

    public final boolean isCustom() {
        return type == PowerMode.CUSTOM;
    }

    public final boolean isBrightnessModeAuto() {
        // Any value other than the platform's automatic-mode constant, including 0, counts as
        // manual.
        return brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public final void setBatteryActivationPercent(int batteryActivationLevel) {
        // there is no logic to auto activate profile other than the system
        // low battery warning level. except for a value of 0 which will completely disable it
        if (batteryActivationLevel != BatteryUtils.getLowBatteryThreshold() && batteryActivationLevel != 0) {
            throw new RuntimeException("There is no logic to auto activate profile other than the system low battery warning level. Please implement if you need them.");
        }

        this.batteryActivationLevel = batteryActivationLevel;
    }

    @Override
    public String toString() {
        // Uses the id field rather than getId, so a profile whose id is still 0 can still be
        // printed; %n inserts line separators.
        return String.format("%s(id=%d) type=%s%n desc=%s%n boost=%s wifi=%s%n data=%s bluetooth=%s%n " +
                " brightness_mode=%d (%d)%n  screen_sleep=%dms auto_rotate=%s vibration=%s%n " +
                " battery_activation=%s(%d%%)%n wifi_activation=%s(%s)", name, id, type, description,
                boostEnabled, wifiEnabled, dataEnabled, bluetoothEnabled,
                brightnessMode, brightness, screenSleepMs, autoRotateEnabled, vibrationEnabled,
                batteryActivationEnabled, batteryActivationLevel,
                wifiActivationEnabled, wifiActivationTarget);
    }

    // ----------------------------------------------------------------------
    // Parcelable compliance -->
    // ----------------------------------------------------------------------
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(type.name());
        parcel.writeString(name);
        parcel.writeString(description);

        // Booleans are written as the bytes 1 or 0, and any nonzero byte is read back as true.
        parcel.writeByte((byte) (boostEnabled ? 1 : 0));
        parcel.writeByte((byte) (wifiEnabled ? 1 : 0));
        parcel.writeByte((byte) (dataEnabled ? 1 : 0));
        parcel.writeByte((byte) (bluetoothEnabled ? 1 : 0));
        parcel.writeInt(brightnessMode);
        parcel.writeInt(brightness);
        parcel.writeInt(screenSleepMs);
        parcel.writeByte((byte) (autoRotateEnabled ? 1 : 0));
        parcel.writeByte((byte) (vibrationEnabled ? 1 : 0));
        parcel.writeByte((byte) (batteryActivationEnabled ? 1 : 0));
        parcel.writeInt(batteryActivationLevel);
        parcel.writeByte((byte) (wifiActivationEnabled ? 1 : 0));
        parcel.writeString(wifiActivationTarget);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only ints, strings and bytes.
        return 0;
    }

    /**
     * Android uses this to rebuild a ProfileInfo from a parcel through the parcel constructor.
     */
    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel parcel) {
            return new ProfileInfo(parcel);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            // Returns an array whose entries are all null, for the caller to fill.
            return new ProfileInfo[size];
        }
    };
}
