package unnamed;

/**
 * Asks the black screen to close.
 */
public class DismissBlackScreenEvent {
}
