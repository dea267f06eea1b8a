/*
 * Lookup table from each DeviceOrientation ordinal to a case number, filled once in the static
 * initializer. Each of the 14 constants gets a distinct value from 1 to 14, so 0 is never a filled
 * entry.
 */
package unnamed;

public final class OrientationSwitchMap {
  /**
   * The table is sized from values().length, so a constant added to the enum but not to the block
   * below reads as 0. For example, FLAT_SCREEN_UP (ordinal 1) maps to 1, while UNKNOWN (ordinal 0)
   * maps to 14.
   */
  public static final int[] $SwitchMap$unnamed$DeviceOrientation = new int[DeviceOrientation.values().length];

  static {
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.FLAT_SCREEN_UP.ordinal()] = 1;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.FLAT_SCREEN_DOWN.ordinal()] = 2;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.PORTRAIT_TILT_SCREEN_DOWN.ordinal()] = 3;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.LANDSCAPE_TILT_SCREEN_DOWN.ordinal()] = 4;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.PORTRAIT_NO_TILT.ordinal()] = 5;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.PORTRAIT_TILT_SCREEN_UP.ordinal()] = 6;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.PORTRAIT_TILT_LEFT.ordinal()] = 7;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.PORTRAIT_TILT_RIGHT.ordinal()] = 8;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.LANDSCAPE_NO_TILT.ordinal()] = 9;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.LANDSCAPE_TILT_SCREEN_UP.ordinal()] = 10;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.LANDSCAPE_TILT_LEFT.ordinal()] = 11;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.LANDSCAPE_TILT_RIGHT.ordinal()] = 12;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.VERTICALLY_OVERTURNED.ordinal()] = 13;
    $SwitchMap$unnamed$DeviceOrientation[DeviceOrientation.UNKNOWN.ordinal()] = 14;
  }
}
