// Stand-in for the Audience Network's ad template type (the SDK is not served).
package unnamed;

public enum AdTemplate {
    NATIVE_UNKNOWN
}
