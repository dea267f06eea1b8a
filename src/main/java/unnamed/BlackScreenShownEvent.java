package unnamed;

/**
 * Posted when the black screen overlay appears.
 */
public class BlackScreenShownEvent {
}
