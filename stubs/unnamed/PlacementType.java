// Stand-in for the Audience Network's ad placement type (the SDK is not served).
package unnamed;

public enum PlacementType {
    NATIVE
}
