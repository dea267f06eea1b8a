package com.brarilia.optimizer.batterydoctor.model;

import com.brarilia.common.GSONModel;
import com.brarilia.optimizer.base.AppClass;

import unnamed.BatteryUtils;
import unnamed.PackageUtils;
import unnamed.PowerModel;
import com.google.gson.annotations.SerializedName;

/**
 * A model class which represents information needed to calculate
 * app power usage since the device was unplugged.
 */
@Deprecated
public class AppUsageInfo implements GSONModel {

    private static final int CLASS_VERSION = 1;

    /**
     * Value reported by getBatteryUsagePercent when the computed percentage is NaN or infinite.
     */
    public static final float BATTERY_LVL_NA = 100111;

    @SerializedName("uid")
    private int uid;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("appLabel")
    private String appLabel;

    @SerializedName("cpuUsageMsAtUnplug")
    private long cpuUsageMsAtUnplug;

    @SerializedName("cpuUsageMsCurrent")
    private long cpuUsageMsCurrent;

    @SerializedName("bytesSentAtUnplug")
    private long bytesSentAtUnplug;

    @SerializedName("bytesSentCurrent")
    private long bytesSentCurrent;

    @SerializedName("bytesReceivedAtUnplug")
    private long bytesReceivedAtUnplug;

    @SerializedName("bytesReceivedCurrent")
    private long bytesReceivedCurrent;

    @SerializedName("batteryPercentAtUnplug")
    private int batteryPercentAtUnplug;

    @SerializedName("batteryUsagePercent")
    private float batteryUsagePercent;

    public AppUsageInfo(int uid) {
        this.uid = uid;
        // Package name and label are resolved once here and never refreshed.
        this.packageName = AppClass.getInstance().getPackageManager().getNameForUid(uid);
        this.appLabel = PackageUtils.getAppLabel(packageName);
    }

    public int getUid() {
        return uid;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the expected battery usage in percent at complete discharge
     */
    public float getBatteryUsagePercent() {
        return batteryUsagePercent;
    }

    /**
     * Used to record the initial usage of the phone and this app
     * at unplug. This is used as base usage data to calculate
     * the later readings against.
     */
    public void setUsageInfoAtUnplug(int batteryPercent, long cpuUsageMs,
                                     long bytesSent, long bytesReceived) {

        // The "at unplug" and "current" readings start equal, so every delta is zero and the first
        // computed usage is 0.
        this.batteryPercentAtUnplug = batteryPercent;

        this.cpuUsageMsAtUnplug = cpuUsageMs;
        this.cpuUsageMsCurrent = cpuUsageMs;

        this.bytesSentAtUnplug = bytesSent;
        this.bytesSentCurrent = bytesSent;

        this.bytesReceivedAtUnplug = bytesReceived;
        this.bytesReceivedCurrent = bytesReceived;

        recalculateBatteryUsagePercent();
    }

    /**
     * Used to set the current CPU, BYTES_SENT, BYTES_RECEIVED readings.
     */
    public void setUsageInfoCurrent(long cpuUsageMs, long bytesSent, long bytesReceived) {
        this.cpuUsageMsCurrent = cpuUsageMs;
        this.bytesSentCurrent = bytesSent;
        this.bytesReceivedCurrent = bytesReceived;

        recalculateBatteryUsagePercent();
    }

    private void recalculateBatteryUsagePercent() {
        final int batteryPercentAtEnd = BatteryUtils.getBatteryLevel();
        // Clamped to at least 1 percent so the divisor is not zero before the level drops. A level
        // above the unplug level also counts as 1.
        final float batteryPercentUsed = Math.max(1, batteryPercentAtUnplug - batteryPercentAtEnd);

        float batteryCapacityMa = PowerModel.getBatteryCapacity();
        float batteryCapacityPastUsedMa = (batteryPercentUsed / 100f) * batteryCapacityMa;

        /**
         * NOTE:
         * batteryCapacity is in MilliAmp-Hours. so BatteryCapacityMs =
         * (batteryCapacity * 60 minutes * 60 secs). MilliAmp-sec
         */
        float batteryCapacityMAs = batteryCapacityPastUsedMa * 60f * 60f;

        float powerUsageMa = getUsedPowerMa();

        batteryUsagePercent = (powerUsageMa / batteryCapacityMAs) * 100f;

        // A zero capacity makes the division x/0 or 0/0. Those results are replaced by
        // BATTERY_LVL_NA.
        if (Float.isNaN(batteryUsagePercent) || Float.isInfinite(batteryUsagePercent)) {
            batteryUsagePercent = BATTERY_LVL_NA;
        }
    }

    /**
     * Used to calculate the power used by CPU and network radio based on the current
     * readings, using CPU time and bytes sent/received.
     *
     * @return the power used as of now
     */
    private float getUsedPowerMa() {
        float cpuPower = PowerModel.getCpuPower();

        float cpuPowerUsedMa = cpuPower * getCpuUsageSeconds();

        float radioPower = PowerModel.getRadioPower();
        // Radio cost is charged per byte, counting sent and received bytes together.
        float radioPowerUsedMa = radioPower * (getBytesSent() + getBytesReceived());

        return (cpuPowerUsedMa + radioPowerUsedMa);
    }

    /**
     * @return the CPU usage in terms of seconds
     */
    private float getCpuUsageSeconds() {
        // A current reading below the unplug reading counts as zero, never negative. The byte
        // getters do the same. Dividing by 1000 gives seconds.
        return Math.max(0, cpuUsageMsCurrent - cpuUsageMsAtUnplug) / 1000f;
    }

    /**
     * Use this to get the current total BYTES_SENT since unplug
     */
    private long getBytesSent() {
        return Math.max(0, bytesSentCurrent - bytesSentAtUnplug);
    }

    /**
     * Use this to get the current total BYTES_RECEIVED since unplug
     */
    private long getBytesReceived() {
        return Math.max(0, bytesReceivedCurrent - bytesReceivedAtUnplug);
    }

    public int getClassVersion() {
        return CLASS_VERSION;
    }
}
