/*
 * Orientation classes returned by PocketDetection.getDeviceOrientation. Each constant also carries
 * the x, y and z gravity values of the latest reading classified into it, shared by every holder
 * of that constant.
 */
package unnamed;

public enum DeviceOrientation {
  UNKNOWN, FLAT_SCREEN_UP, FLAT_SCREEN_DOWN, PORTRAIT_NO_TILT, PORTRAIT_TILT_LEFT, PORTRAIT_TILT_RIGHT, PORTRAIT_TILT_SCREEN_UP, PORTRAIT_TILT_SCREEN_DOWN, LANDSCAPE_NO_TILT, LANDSCAPE_TILT_LEFT, LANDSCAPE_TILT_RIGHT, LANDSCAPE_TILT_SCREEN_UP, LANDSCAPE_TILT_SCREEN_DOWN, VERTICALLY_OVERTURNED;
  public float x;
  public float y;
  public float z;

  public final float getX() {
    return this.x;
  }

  public final float getY() {
    return this.y;
  }

  public final float getZ() {
    return this.z;
  }
}
