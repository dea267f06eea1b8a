package unnamed;

/**
 * Posted when a licence sync task starts; its type alone is the signal.
 */
public final class LicenseCheckStartedEvent {
}
