package unnamed;

/**
 * Posted on the event bus when the user opens an ad.
 */
public class AdOpenedEvent {
}
