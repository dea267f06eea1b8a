/*
 * Maps each HardwareIds.IdType ordinal to a switch case number: 1 and 2 for the two listed types,
 * 0 for any other.
 */
package unnamed;

public final class SwitchMapHolder {
    public static final int[] $SwitchMap$unnamed$HardwareIds$IdType = new int[HardwareIds.IdType.values().length];

    static {
        $SwitchMap$unnamed$HardwareIds$IdType[HardwareIds.IdType.BRARILIA.ordinal()] = 1;
        $SwitchMap$unnamed$HardwareIds$IdType[HardwareIds.IdType.TRACKING.ordinal()] = 2;
    }
}
