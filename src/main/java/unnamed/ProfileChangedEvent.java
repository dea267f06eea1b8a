package unnamed;

/**
 * Posted by ProfileManager.activateProfile once another profile became the current one.
 */
public final class ProfileChangedEvent {
}
