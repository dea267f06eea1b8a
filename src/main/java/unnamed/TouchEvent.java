package unnamed;

/**
 * Posted by the gesture service's touch overlay on each user touch.
 */
public class TouchEvent {
}
