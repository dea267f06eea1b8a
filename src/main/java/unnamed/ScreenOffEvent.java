package unnamed;

/**
 * Posted when the screen goes off, or when a landscape orientation ends a pending black screen.
 */
public class ScreenOffEvent {
}
