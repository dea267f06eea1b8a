/*
 * Event carrying one message string, with a handled flag that starts false.
 */
package unnamed;

public final class AssociatedOtherEmailEvent {
    private boolean handled = false;
    private String message;

    public AssociatedOtherEmailEvent(String message) {
        this.message = message;
    }
}
